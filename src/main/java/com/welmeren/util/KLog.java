/*
 * Each of the three methods passes tag and message unchanged to the matching Log level: d to
 * debug, i to info, e to error.
 */
package com.welmeren.util;

import android.util.Log;

/**
 * The app's logging, handed on to android.util.Log.
 */
public class KLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
