/*
 * Stand-in for Epson's ePOS2 SDK (not served by any registry): only what the app calls.
 */
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public static final int ERR_CONNECT = 2;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_IN_USE = 7;
    public static final int ERR_PROCESSING = 8;
    public static final int ERR_DISCONNECT = 11;
    public static final int ERR_UNSUPPORTED = 14;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2 error " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
