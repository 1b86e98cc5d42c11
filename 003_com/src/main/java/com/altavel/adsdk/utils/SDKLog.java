/*
 * Sends error messages to logcat. String.valueOf turns a null message into the text null.
 */
package com.altavel.adsdk.utils;

import android.util.Log;

/**
 * Logger of the com.altavel.adsdk classes: a message under the caller's tag.
 */
public class SDKLog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
