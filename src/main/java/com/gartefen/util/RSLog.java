package com.gartefen.util;

import android.util.Log;

/**
 * android.util.Log for messages that may be null, such as VolleyError.getMessage(). Log refuses a
 * null message, so a null is logged as "null".
 */
public final class RSLog {

    private RSLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }
}
