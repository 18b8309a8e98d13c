package com.renvevel.mp100sdk.Intefaces;

public interface INGXCallback {

    /**
     * Returns the result
     *
     * @param isSuccess    true-succes,false-failure
     */
    void onRunResult(boolean isSuccess);

    /**
     * Returns a string result
     */
    void onReturnString( String sdkInfo);

    /**
     * Returns the error information
     * @param code Error code
     * @param msg  Error information
     */
    void onRaiseException(int code, String msg);
}
