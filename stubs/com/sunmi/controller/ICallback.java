// Stand-in for the Sunmi V1 printer's SDK (a device, not to be had here): what the printer tells its caller.
package com.sunmi.controller;

public interface ICallback {
    void onRunResult(boolean isSuccess);

    void onReturnString(String result);

    void onRaiseException(int code, String msg);
}
