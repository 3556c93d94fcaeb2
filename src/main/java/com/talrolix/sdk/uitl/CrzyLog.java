/*
 * The SDK's logger over android.util.Log; a null message is logged as "null".
 */
package com.talrolix.sdk.uitl;

import android.util.Log;

import com.talrolix.sdk.Constant;

/**
 * Every method forwards to the android.util.Log call of the same level, but only when
 * Constant.IS_LOG is 1.
 */
public class CrzyLog {
    private static boolean on() {
        // Any other value of IS_LOG, such as 0 or 2, turns all logging off.
        return Constant.IS_LOG == 1;
    }

    public static void d(String tag, String msg) {
        if (on()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (on()) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (on()) Log.w(tag, String.valueOf(msg));
    }

    /**
     * The stack trace of t is written after the message.
     */
    public static void w(String tag, String msg, Throwable t) {
        if (on()) Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        if (on()) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        if (on()) Log.e(tag, String.valueOf(msg), t);
    }
}
