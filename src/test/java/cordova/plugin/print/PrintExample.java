/*
 * A single JUnit test serves as a command-line runner. It reads the chosen data file, sends its
 * text unchanged as the argument array of the chosen action, and prints the log and the decoded
 * reply.
 */
package cordova.plugin.print;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start: one call of the plug-in as a Cordova app makes it, with the printer's paper (the log) and the answer
// on standard output. mvn -B -q test -Dtest=PrintExample -Daction=ACTION -Ddata=FILE (-Daction= is the Sunmi ticket)
@RunWith(RobolectricTestRunner.class)
public class PrintExample {
    @Test
    public void run() throws Exception {
        // Routes every android.util.Log line, printer output included, to the console.
        ShadowLog.stream = System.out;
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("data", "examples/ticket.json"))));
        PluginResult answer = new CordovaHost().exec(System.getProperty("action", ""), data);
        // getStatus is an ordinal, so indexing the enum's values turns it back into a name such as
        // OK.
        System.out.println(answer == null ? "no answer"
                : "answer: " + PluginResult.Status.values()[answer.getStatus()] + " " + answer.getStrMessage());
    }
}
