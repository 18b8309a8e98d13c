// Stand-in for the NGX MP100 printer's SDK (a device, not to be had here). It prints to android.util.Log
// under the tag NGXPrinter, one line a call with the alignment and size, so a run or a test reads the paper.
package com.renvevel.mp100sdk;

import android.content.Context;
import android.util.Log;

import com.renvevel.mp100sdk.Enums.Alignments;
import com.renvevel.mp100sdk.Intefaces.INGXCallback;

public class NGXPrinter {
    private static final String TAG = "NGXPrinter";
    private static final NGXPrinter INSTANCE = new NGXPrinter();
    private INGXCallback callback;

    public static NGXPrinter getNgxPrinterInstance() {
        return INSTANCE;
    }

    public void initService(Context context, INGXCallback callback) {
        this.callback = callback;
    }

    public void printText(String text, Alignments alignment, int size) {
        Log.i(TAG, alignment + " " + size + ": " + text);
        callback.onRunResult(true);
    }
}
