/*
 * Builds a Cordova bridge whose plug-in classes are listed in plugin.xml. exec pushes one action
 * through PluginManager and then blocks until the overridden webView has queued the plug-in's
 * reply, or until ten seconds pass.
 */
package cordova.plugin.print;

import android.util.Xml;

import java.io.FileReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

// Does the Cordova host's part on Robolectric: the plug-in entries from plugin.xml, Cordova's PluginManager,
// and a webView that keeps each answer instead of handing it to the page's JavaScript.
class CordovaHost {
    /**
     * The plug-in may answer from any thread and exec reads on the test thread, so a reply sent
     * from a background thread still reaches the waiting caller.
     */
    private final BlockingQueue<PluginResult> answers = new LinkedBlockingQueue<>();
    private final PluginManager pluginManager;

    CordovaHost() throws Exception {
        ConfigXmlParser config = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        // The path is relative, so the run must start in the project root, where plugin.xml lies.
        xml.setInput(new FileReader("plugin.xml"));
        config.parse(xml);
        SystemWebViewEngine engine = new SystemWebViewEngine(RuntimeEnvironment.getApplication(), config.getPreferences());
        CordovaWebViewImpl webView = new CordovaWebViewImpl(engine) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                answers.add(result);
            }
        };
        pluginManager = new PluginManager(webView, null, config.getPluginEntries());
    }

    // As Cordova's bridge does: rawArgs is the JSON array that the app passes. Waits for the answer.
    PluginResult exec(String action, String rawArgs) throws InterruptedException {
        // The callback id is made unique with nanoTime, but replies are never matched to it: the
        // queue hands back the oldest unread reply.
        pluginManager.exec("Print", action, "Print" + System.nanoTime(), rawArgs);
        // Gives null when no reply comes within ten seconds; a second reply to one call stays
        // queued and is what the next exec returns.
        return answers.poll(10, TimeUnit.SECONDS);
    }
}
