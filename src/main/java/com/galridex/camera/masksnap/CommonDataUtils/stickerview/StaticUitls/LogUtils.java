/*
 * Thin wrappers over android.util.Log; the debug and error variants each route to one of the
 * shared methods, and every exception is logged under TAG with its stack trace.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

public class LogUtils {

    public static String TAG = "MaskSnap";

    public static void log(String tag, String message) {
        // The concatenation turns a null message into the text null, so Log never receives a null
        // argument.
        Log.d(tag, "" + message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, "" + message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "" + e.getMessage(), e);
    }

    public static void error(Exception e) {
        logException(e);
    }

    public static void logError(Exception e) {
        logException(e);
    }

    /**
     * The context is not used; where becomes the message prefix.
     */
    public static void logError(Context context, String where, Exception e) {
        Log.e(TAG, where + ": " + e.getMessage(), e);
    }
}
