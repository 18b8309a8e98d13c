/*
 * Exposes receipt and report printing to a Cordova web app through two printer back ends: the
 * NGXPrinter singleton and a Sunmi V1Printer. execute wires logging-only callbacks into both
 * devices, creates the Sunmi printer on the first call, and dispatches the action name to one
 * print method. The report and receipt methods read the first JSON object's "type" field: "1"
 * prints synchronously through ngxPrinter, and "2" queues a Sunmi transaction on
 * ThreadPoolManager. The Sunmi ticket method always goes through the pool. Each print method
 * answers the JavaScript side with callbackContext.success("success") or error("Unable to print").
 */
package cordova.plugin.print;

import android.util.Log;

import com.renvevel.mp100sdk.Enums.Alignments;
import com.renvevel.mp100sdk.Intefaces.INGXCallback;
import com.renvevel.mp100sdk.NGXPrinter;
import com.sunmi.controller.ICallback;
import com.sunmi.impl.V1Printer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Print extends CordovaPlugin {
    /**
     * Static and fetched once per class load, so every plugin instance shares one NGX device
     * object; execute guards against it being null before initialising its service.
     */
    public static NGXPrinter ngxPrinter = NGXPrinter.getNgxPrinterInstance();
    private static String TAG = "SunmiPrinterTest";
    /**
     * Lazily created on the first execute call and kept afterwards; its being null also decides
     * whether ngxPrinter.initService runs, so both devices are set up together exactly once per
     * plugin instance.
     */
    private V1Printer printer;
    /**
     * Replaced with a fresh logging callback on every execute call and re-registered on printer
     * before dispatch.
     */
    private ICallback callback;
	/**
	 * Rebuilt on every execute call, but only the instance built on the first call reaches
	 * initService; later instances are assigned and never handed to the SDK.
	 */
	private INGXCallback ingxCallback;


    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        try {
            ingxCallback = new INGXCallback() {
                @Override
                public void onRunResult(boolean b) {
                    Log.i("", "onRunResult:" + b);

                }

                @Override
                public void onReturnString(String s) {
                    Log.i("", "onReturnString:" + s);
                }

                @Override
                public void onRaiseException(int i, String s) {
                    Log.i("", "onRaiseException:" + i + ":" + s);
                }
            };

            // printer doubles as the "already initialised" flag, so initService is not repeated on
            // later calls.
            if (printer == null) {
                if (ngxPrinter != null) ngxPrinter.initService(webView.getContext(),ingxCallback);

                // sunmi printer initialisation
                printer = new V1Printer(webView.getContext());
            }
            callback = new ICallback() {
                @Override
                public void onRunResult(boolean isSuccess) {
                    Log.i(TAG, "onRunResult:" + isSuccess);
                }

                @Override
                public void onReturnString(String result) {
                    Log.i(TAG, "onReturnString:" + result);
                }

                @Override
                public void onRaiseException(int code, String msg) {
                    Log.i(TAG, "onRaiseException:" + code + ":" + msg);
                }
            };
            // Must run after the null check above, because on the first call printer does not
            // exist until that block creates it.
            printer.setCallback(callback);
            if (action.equals("printText")) {
                printText(data, callbackContext);
            } else if (action.equals("")) {
                printSunMi(data, callbackContext);
            } else if (action.equals("reportBookByYou")) {
                reportBookByYou(data, callbackContext);
            } else if (action.equals("branchCollectionReport")) {
                branchCollectionReport(data, callbackContext);
            }
            else if(action.equals("printCollectionReceipt")) {
                printCollectionReceipt(data,callbackContext);
            }
            else {
            	// Unknown actions return false without touching callbackContext, which Cordova
            	// reports to the caller as an invalid action.
            	return false;
            }

            return true;
        } catch (Exception e) {
            // Any exception thrown while setting up the printers or inside a dispatched method's
            // own setup is turned into false here, so it is not reported through callbackContext.
            return  false;
        }


    }

    //printing text based on template
    private void printText(JSONArray data, CallbackContext callbackContext) {
        try {
            JSONObject TicketObject = data.getJSONObject(0);
            ngxPrinter.printText(TicketObject.getString("operatorName").toUpperCase(), Alignments.CENTER, 40);
            ngxPrinter.printText(TicketObject.getString("webAddress") +"\r\n", Alignments.CENTER, 24);
            ngxPrinter.printText("Bus Ticket", Alignments.CENTER, 40);
            ngxPrinter.printText("Printed By: " + TicketObject.getString("accountHolderName"), Alignments.LEFT, 26);
            ngxPrinter.printText("Contact Number: " + TicketObject.getString("contactNumber"), Alignments.LEFT, 26);
            // The timestamp is taken at print time, not from the ticket data, formatted like "05
            // Mar 02:30 PM".
            ngxPrinter.printText("Date & Time:" + displayTodayDate("dd MMM hh:mm a") + "\r\n", Alignments.LEFT, 26);
            ngxPrinter.printText("Travel Details", Alignments.CENTER, 40);
            ngxPrinter.printText("Ticket Number: " + TicketObject.getString("pnrNumber"), Alignments.LEFT, 28);
            ngxPrinter.printText("Ticket Status: " + TicketObject.getString("strTktStatus"), Alignments.LEFT, 28);
            ngxPrinter.printText("Origin: " + TicketObject.getString("strOrigin"), Alignments.LEFT, 28);
            ngxPrinter.printText("Destination: " + TicketObject.getString("strDestination"), Alignments.LEFT, 28);
            ngxPrinter.printText(TicketObject.getString("strDepTime"), Alignments.LEFT, 28);
            ngxPrinter.printText("Travel Date: " + TicketObject.getString("strTravelDate"), Alignments.LEFT, 28);
            ngxPrinter.printText("Base Fare: " + TicketObject.getString("strTicketFare") +"\r\n", Alignments.LEFT, 28);
            ngxPrinter.printText("Passenger Details", Alignments.CENTER, 40);
            ngxPrinter.printText("Name: " + TicketObject.getString("passNames"), Alignments.LEFT, 28);
            ngxPrinter.printText("Contact Number: " + TicketObject.getString("mobileNumber"), Alignments.LEFT, 28);
            ngxPrinter.printText("Seats: " + TicketObject.getString("seatNumbers") +"\n", Alignments.LEFT, 28);
            ngxPrinter.printText("Note: Please refer to the ticket sent to your email id for Terms and Conditions", Alignments.CENTER, 24);
            // Trailing blank lines feed paper past the last text line.
            ngxPrinter.printText("\r\n\r\n", Alignments.CENTER, 30);
            callbackContext.success("success");
        } catch (Exception e) {
            callbackContext.error("Unable to print");
        }

    }
    
    // Printing text using Sunmi predefined method
    private void printSunMi(JSONArray data, CallbackContext callbackContext) {

        try {
            // The JSON is read inside the task, so a missing key surfaces in the inner catch on
            // the worker thread. The outer catch only sees failures to hand the task to the pool.
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject TicketObject = data.getJSONObject(0);
                        // Everything between beginTransaction and commitTransaction is buffered
                        // and sent as one job. If a JSON read fails midway, commitTransaction is
                        // skipped and the error is reported.
                        printer.beginTransaction();
                        printer.printTextWithFont("\n", "", 24);
                        printer.setAlignment(1);
                        printer.printTextWithFont(TicketObject.getString("operatorName").toUpperCase() + "\n", "", 35);
                        printer.printText(TicketObject.getString("webAddress") + "\n\n");
                        printer.printTextWithFont("Bus Ticket\n", "", 35);
                        printer.setAlignment(0);

                        printer.setFontSize(24);
                        // Every two-cell row in this layout uses widths {15, 15} with alignments
                        // {0, 2}: the label goes in the first cell and the value in the second.
                        int[] columnWidth = { 15, 15 };
                        int[] columnAlign = { 0, 2 };
                        String[] columnText = { "Printed By:", TicketObject.getString("accountHolderName") };
                        printer.printColumnsText(columnText, columnWidth, columnAlign);

                        String[] columnText2 = { "Contact Number:", TicketObject.getString("contactNumber") };
                        printer.printColumnsText(columnText2, columnWidth, columnAlign);

                        String[] columnText1 = { "Date & Time:", displayTodayDate("dd MMM hh:mm a") };
                        printer.printColumnsText(columnText1, columnWidth, columnAlign);

                        //---------------------------TRAVEL DETAILS---------------------------------------------
                        printer.printTextWithFont("\n", "", 24);
                        printer.setAlignment(1);
                        printer.printTextWithFont("Travel Details\n", "", 35);
                        printer.sendRAWData(new byte[] {});
                        printer.setAlignment(0);
                        printer.setFontSize(24);
                        int[] columnWidth1 = { 15, 15 };
                        int[] columnAlign1 = { 0, 2 };
                        String[] columnText3 = { "Ticket Number:", TicketObject.getString("pnrNumber") };
                        printer.printColumnsText(columnText3, columnWidth1, columnAlign1);
                        String[] columnText4 = { "Ticket Status:", TicketObject.getString("strTktStatus") };
                        printer.printColumnsText(columnText4, columnWidth1, columnAlign1);
                        String[] columnText5 = { "Origin:", TicketObject.getString("strOrigin") };
                        printer.printColumnsText(columnText5, columnWidth1, columnAlign1);
                        String[] columnText6 = { "Destination:", TicketObject.getString("strDestination") };
                        printer.printColumnsText(columnText6, columnWidth1, columnAlign1);
                        // An empty label cell puts the departure time alone in the value column,
                        // directly under the destination row.
                        String[] depTime = { "", TicketObject.getString("strDepTime") };
                        printer.printColumnsText(depTime, columnWidth1, columnAlign1);
                        String[] columnText7 = { "Travel Date:", TicketObject.getString("strTravelDate") };
                        printer.printColumnsText(columnText7, columnWidth1, columnAlign1);
                        String[] columnText8 = { "Bus Fare:", TicketObject.getString("strTicketFare") };
                        printer.printColumnsText(columnText8, columnWidth1, columnAlign1);
                        //------------------------------------PASSENGERS DETAILS-----------------------
                        printer.printTextWithFont("\n", "", 24);
                        printer.setAlignment(1);
                        printer.printTextWithFont("Passenger Details\n", "", 35);
                        printer.sendRAWData(new byte[] {});
                        printer.setAlignment(0);
                        printer.setFontSize(24);
                        int[] columnWidth2 = { 15, 15 };
                        int[] columnAlign2 = { 0, 2 };
                        String[] columnText9 = { "Name:", TicketObject.getString("passNames") };
                        printer.printColumnsText(columnText9, columnWidth2, columnAlign2);
                        String[] columnText10 = { "Contact Number:", TicketObject.getString("mobileNumber") };
                        printer.printColumnsText(columnText10, columnWidth2, columnAlign2);
                        String[] Seats = { "Seats:", TicketObject.getString("seatNumbers") };
                        printer.printColumnsText(Seats, columnWidth2, columnAlign2);

                        printer.printTextWithFont(
                                "Note: Please refer to the ticket sent to your email id for Terms and Conditions\r\n\r\n",
                                "", 18);
                        printer.lineWrap(3);
                        printer.commitTransaction();
                        callbackContext.success("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("Unable to print");
                    }

                }
            });
        } catch (Exception e) {
            callbackContext.error("Unable to print");
        }

    }

    /**
     * Prints the booking count summary. "type" "1" uses ngxPrinter on the calling thread, and "2"
     * builds a Sunmi transaction on the pool. For any other value neither success nor error is
     * sent.
     */
    private void reportBookByYou(JSONArray data, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = data.getJSONObject(0);

            if (jsonObject.getString("type").equals("1")) {

                ngxPrinter.printText(jsonObject.getString("operatorName").toUpperCase() + "\n", Alignments.CENTER, 38);
                ngxPrinter.printText(jsonObject.getString("title") + "\n", Alignments.CENTER, 38);
                // The body text is shared with the Sunmi branch through bookingReportText, so both
                // devices print the same lines apart from font and header sizes.
                String text = bookingReportText(jsonObject.getString("accountHolderName"), jsonObject.getString("count"),
                        jsonObject.getString("amount"));
                ngxPrinter.printText(text, Alignments.LEFT, 28);
                callbackContext.success("success");
            } else if (jsonObject.getString("type").equals("2")) {

                // jsonObject and callbackContext are captured by the task, which runs after this
                // method has returned; its JSON errors are reported by the inner catch.
                ThreadPoolManager.getInstance().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            printer.beginTransaction();
                            printer.printTextWithFont("\n", "", 24);
                            printer.setAlignment(1);
                            printer.printTextWithFont(jsonObject.getString("operatorName").toUpperCase() + "\n", "", 35);
                            printer.printTextWithFont(jsonObject.getString("title") + "\n\r\n", "", 35);

                            printer.setAlignment(0);
                            printer.printText(bookingReportText(jsonObject.getString("accountHolderName"),
                                    jsonObject.getString("count"), jsonObject.getString("amount")));
                            printer.lineWrap(3);
                            printer.commitTransaction();
                            callbackContext.success("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("Unable to print");
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints one booking's detail block built by textForPrint: type "1" goes directly to
     * ngxPrinter at size 24, and type "2" goes through a Sunmi transaction on the pool. Other type
     * values send no callback.
     */
    private void branchCollectionReport(JSONArray data, CallbackContext callbackContext) {
        try {

            JSONObject jsonobject = data.getJSONObject(0);
            String type = jsonobject.getString("type");
            if (type.equals("1")) {
                ngxPrinter.printText(textForPrint(jsonobject), Alignments.LEFT, 24);
                callbackContext.success("success");
            } else if (type.equals("2")) {
                ThreadPoolManager.getInstance().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            printer.beginTransaction();
                            // textForPrint is evaluated inside the transaction, so a missing key
                            // leaves the transaction uncommitted and ends in the error callback.
                            printer.printText(textForPrint(jsonobject));
                            printer.lineWrap(3);
                            printer.commitTransaction();
                            callbackContext.success("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("Unable to print");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("Unable to print");
        }
    }
    
    /**
     * Concatenates the report in a fixed order: app_name, a "REPORT DETAILS" heading, printer
     * name, current time, ticket number, booking date, seats, travel date, fare and branch. Each
     * field is separated by "\r\n". booked_by is printed under the label "Branch".
     */
    private String textForPrint(JSONObject jsonobject) throws JSONException {
        // The null start value is never returned: either the whole concatenation succeeds or the
        // JSONException is rethrown to the caller.
        String textForPrint = null;
        try {
            textForPrint = jsonobject.getString("app_name")
                    + "\r\n\r\n       REPORT DETAILS   \r\n\r\nPrinted By: "
                    + jsonobject.getString("accountHolderName") + "\r\nDate & Time: "
                    + displayTodayDate("dd MMM hh:mm a") + "\r\n\r\nTicket Number : "
                    + jsonobject.getString("ticket_number") + "\r\nBooked On : " + jsonobject.getString("booked_on")
                    + "\r\nSeats : " + jsonobject.getString("no_of_seats") + "\r\nTravel Date : " + jsonobject.getString("travel_date")
                    + "\r\nFare : " + jsonobject.getString("fare") + "\r\nBranch : " + jsonobject.getString("booked_by");
        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrowing lets the print methods send the error callback; the stack trace is only
            // an extra log.
            throw e;
        }
        return textForPrint;
    }

    /**
     * The caller supplies the whole summary body as "printString", and this method only adds the
     * operator name and a "Collection Summary" header. Type "1" prints through ngxPrinter, and "2"
     * prints through the Sunmi pool task. Other type values send no callback.
     */
    private void printCollectionReceipt(JSONArray data , CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = data.getJSONObject(0);

            if (jsonObject.getString("type").equals("1")) {
                ngxPrinter.printText(jsonObject.getString("operatorName").toUpperCase() + "\n", Alignments.CENTER, 38);
                ngxPrinter.printText("Collection Summary\n", Alignments.CENTER, 38);
                // printString is printed as given, so any line breaks or column layout inside it
                // must already be in the string.
                ngxPrinter.printText(jsonObject.getString("printString"), Alignments.LEFT, 30);
                callbackContext.success("success");
            } else if (jsonObject.getString("type").equals("2")) {

                ThreadPoolManager.getInstance().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            printer.beginTransaction();
                            printer.printTextWithFont("\n", "", 24);
                            printer.setAlignment(1);
                            printer.printTextWithFont(jsonObject.getString("operatorName").toUpperCase() + "\n", "", 35);
                            printer.printTextWithFont("Collection Summary\n\r\n", "", 35);

                            printer.setAlignment(0);
                            // The Sunmi branch prints the caller's text with printText, unlike the
                            // NGX branch, which passes an explicit left alignment and size 30.
                            printer.printText(jsonObject.getString("printString"));

                            printer.lineWrap(3);
                            printer.commitTransaction();
                            callbackContext.success("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("Unable to print");
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern and the default locale. A
     * new formatter is built on each call, so calls from pool threads and the calling thread do
     * not share formatter state.
     */
    public String displayTodayDate(String currentDateFormat) {
        Calendar calendarToday = Calendar.getInstance();
        Date today = calendarToday.getTime();
        SimpleDateFormat currentDate = new SimpleDateFormat(currentDateFormat);
        return currentDate.format(today);
    }


    /**
     * Builds the shared booking-summary body. For example, ("A", "3", "") gives "Printed By:
     * A\r\nDate & Time: 05 Mar 02:30 PM\r\n\r\nBooking Count: 3\r\n\r\n". A non-empty amount such
     * as "120" inserts "\r\nAmount: 120\r\n" before those last two breaks.
     */
    private String bookingReportText(String AccountHolderName, String count, String amount) {
    String printString = "Printed By: "+AccountHolderName+
					 "\r\nDate & Time: "+displayTodayDate("dd MMM hh:mm a")+
					 "\r\n\r\nBooking Count: "+count;
					 // An empty amount drops the Amount line entirely, and a null amount would
					 // throw here, which the callers report as a print error.
					 if (!amount.equals("")) {
					 printString += "\r\nAmount: " + amount + "\r\n";
					 }
					 // The two trailing breaks are always added, so the printed block ends with
					 // blank space whether or not Amount was included.
					 printString +="\r\n";
					 printString +="\r\n";
					 return printString;
					 }

}
