/*
 * Wraps android.util.Log. The overloads that take a write flag also copy the message, through
 * WriteDebug, to a second verbose entry.
 */
package com.mg.usercentersdk.util;

import android.util.Log;

/**
 * The SDK's log. A message marked to be written goes to the debug log as well.
 */
public class LogUtil {

    public static final String TAG = "MGAndroidSDK";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, boolean write) {
        Log.d(tag, msg);
        if (write)
            WriteDebug(msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, boolean write) {
        Log.i(tag, msg);
        if (write)
            WriteDebug(msg);
    }

    public static void w(String tag, String msg, boolean write) {
        Log.w(tag, msg);
        if (write)
            WriteDebug(msg);
    }

    /**
     * Always logs at verbose level under TAG plus the suffix, whatever tag the caller passed, e.g.
     * MGAndroidSDK///Debug.
     */
    public static void WriteDebug(String msg) {
        Log.v(TAG + "///Debug", msg);
    }
}
