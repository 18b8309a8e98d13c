// Stand-in for the Sunmi V1 printer's SDK (a device, not to be had here). It prints to android.util.Log
// under the tag V1Printer, one line a call: text with its alignment (0 left, 1 center, 2 right) and size,
// or the columns laid out in their widths, so a run or a test reads the paper.
package com.sunmi.impl;

import android.content.Context;
import android.util.Log;

import com.sunmi.controller.ICallback;

public class V1Printer {
    private static final String TAG = "V1Printer";
    private ICallback callback;
    private int alignment;
    private float fontSize = 24;

    public V1Printer(Context context) {
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void beginTransaction() {
        Log.i(TAG, "begin");
    }

    public void commitTransaction() {
        Log.i(TAG, "commit");
        callback.onRunResult(true);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void printText(String text) {
        printTextWithFont(text, "", fontSize);
    }

    public void printTextWithFont(String text, String typeface, float size) {
        Log.i(TAG, alignment + " " + (int) size + ": " + text);
    }

    public void printColumnsText(String[] texts, int[] widths, int[] aligns) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            int pad = Math.max(0, widths[i] - texts[i].length());
            int left = aligns[i] == 2 ? pad : aligns[i] == 1 ? pad / 2 : 0;
            line.append(" ".repeat(left)).append(texts[i]).append(" ".repeat(pad - left));
        }
        Log.i(TAG, "columns: " + line);
    }

    /**
     * Only the byte count is logged, so nothing the raw bytes would make the Sunmi printer do
     * appears on this paper.
     */
    public void sendRAWData(byte[] data) {
        Log.i(TAG, "raw: " + data.length + " bytes");
    }

    public void lineWrap(int lines) {
        Log.i(TAG, "feed: " + lines + " lines");
    }
}
