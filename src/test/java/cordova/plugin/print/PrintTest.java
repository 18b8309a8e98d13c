/*
 * Each test builds a fresh bridge and sends one or more actions with JSON built from the ticket
 * example or from key/value pairs. It then checks the reply's status and message and searches the
 * lines each printer logged. For reports the "type" argument chooses the printer; for the ticket
 * the action name does, with printText going to the NGX and an empty action to the Sunmi.
 */
package cordova.plugin.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Each job as the host calls it: the answer that reaches the webView and the paper that the printer's log shows.
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    // "1" prints on the NGX MP100, "2" on the Sunmi V1
    private static final String[] TYPES = {"1", "2"};
    private CordovaHost host;
    private JSONObject ticket;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
        // The file holds an array whose first object is the ticket; tests edit it and wrap it back
        // in brackets as the bridge's argument array.
        ticket = new JSONArray(new String(Files.readAllBytes(Paths.get("examples/ticket.json")))).getJSONObject(0);
    }

    /**
     * Arguments alternate key and value, so args("type", "1") gives [{"type":"1"}]; an odd count
     * throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static String args(String... pairs) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.put(pairs[i], pairs[i + 1]);
        }
        return new JSONArray().put(object).toString();
    }

    private static String paper(String tag) {
        StringBuilder paper = new StringBuilder();
        // Messages are joined with newlines, so a check can span lines; a \r\n inside one message
        // stays as the plug-in sent it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            paper.append(item.msg).append('\n');
        }
        return paper.toString();
    }

    private static void assertOnPaper(String paper, String... texts) {
        for (String text : texts) {
            // The whole paper is the failure message, so a miss shows what was printed.
            assertTrue(paper, paper.contains(text));
        }
    }

    /**
     * Only meaningful after the same job has been sent with both types.
     */
    private static void assertOnBothPapers(String... texts) {
        assertOnPaper(paper("NGXPrinter"), texts);
        assertOnPaper(paper("V1Printer"), texts);
    }

    private static void assertAnswer(PluginResult.Status status, String message, PluginResult answer) {
        // PluginResult stores its status as an int, hence the compare by ordinal.
        assertEquals(status.ordinal(), answer.getStatus());
        assertEquals(message, answer.getStrMessage());
    }

    @Test
    public void ticketPrintsOnNgx() throws Exception {
        assertAnswer(PluginResult.Status.OK, "success", host.exec("printText", "[" + ticket + "]"));
        assertOnPaper(paper("NGXPrinter"), "CENTER 40: GREEN LINE TRAVELS\n", "LEFT 28: Ticket Number: GL12345\n",
                "LEFT 28: Destination: Bangalore\n", "LEFT 28: Seats: 14, 15\n");
    }

    @Test
    public void ticketPrintsOnSunmi() throws Exception {
        assertAnswer(PluginResult.Status.OK, "success", host.exec("", "[" + ticket + "]"));
        String paper = paper("V1Printer");
        // A whole Sunmi job sits inside one transaction, so the log opens with begin and closes
        // with commit.
        assertTrue(paper, paper.startsWith("begin\n") && paper.endsWith("commit\n"));
        assertOnPaper(paper, "1 35: GREEN LINE TRAVELS\n", "columns: Ticket Number:         GL12345\n",
                "columns: Name:                Anita Rao\n");
    }

    @Test
    public void ticketWithFieldMissingIsNotPrinted() throws Exception {
        // Without seatNumbers, both printers must answer with the error, and the Sunmi job must
        // stop before commit.
        ticket.remove("seatNumbers");
        assertAnswer(PluginResult.Status.ERROR, "Unable to print", host.exec("printText", "[" + ticket + "]"));
        assertAnswer(PluginResult.Status.ERROR, "Unable to print", host.exec("", "[" + ticket + "]"));
        assertFalse(paper("V1Printer").contains("commit"));
    }

    @Test
    public void reportBookByYouPrintsOnEitherPrinter() throws Exception {
        for (String type : TYPES) {
            assertAnswer(PluginResult.Status.OK, "success", host.exec("reportBookByYou", args("type", type,
                    "operatorName", "Green Line", "title", "Booked By You", "accountHolderName", "Ravi", "count", "7",
                    "amount", "5950")));
        }
        // Here \r\n is part of the text the plug-in sends, while \n ends a log message.
        assertOnBothPapers("GREEN LINE\n", "Booked By You\n", "Printed By: Ravi\r\n",
                "Booking Count: 7\r\nAmount", "5950\r\n");
    }

    @Test
    public void reportBookByYouWithoutAmountHasNoAmountLine() throws Exception {
        // Count 0 with an empty amount still prints the count but leaves the amount line out.
        assertAnswer(PluginResult.Status.OK, "success", host.exec("reportBookByYou", args("type", "1",
                "operatorName", "Green Line", "title", "Booked By You", "accountHolderName", "Ravi", "count", "0",
                "amount", "")));
        String paper = paper("NGXPrinter");
        assertTrue(paper, paper.contains("Booking Count: 0\r\n"));
        assertFalse(paper, paper.contains("Amount"));
    }

    @Test
    public void branchCollectionReportPrintsOnEitherPrinter() throws Exception {
        for (String type : TYPES) {
            assertAnswer(PluginResult.Status.OK, "success", host.exec("branchCollectionReport", args("type", type,
                    "app_name", "Green Line", "accountHolderName", "Ravi", "ticket_number", "GL12345",
                    "booked_on", "15 Dec", "no_of_seats", "2", "travel_date", "18 Dec", "fare", "1700",
                    "booked_by", "Central")));
        }
        // The trailing \n shows that the branch line ends its log message.
        assertOnBothPapers("Green Line\r\n\r\n       REPORT DETAILS", "Ticket Number : GL12345\r\nBooked On : 15 Dec",
                "Travel Date : 18 Dec\r\nFare : 1700\r\nBranch : Central\n");
    }

    @Test
    public void collectionReceiptPrintsOnEitherPrinter() throws Exception {
        for (String type : TYPES) {
            assertAnswer(PluginResult.Status.OK, "success", host.exec("printCollectionReceipt", args("type", type,
                    "operatorName", "Green Line", "printString", "Cash: 5950")));
        }
        assertOnBothPapers("GREEN LINE\n", "Collection Summary\n", "Cash: 5950\n");
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        // The plug-in declines an action it does not know, and Cordova then answers
        // INVALID_ACTION.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.exec("printImage", "[{}]").getStatus());
    }
}
