/*
 * Forwards verbose, debug, info and error messages to android.util.Log only while
 * StatConfig.isDebug is true; otherwise each call does nothing, though callers still build the
 * message string.
 */
package com.talrabex.util;

import android.util.Log;

public class Logger {
    
    public static void logVerbose(String tag, String message) {
        if (com.talrabex.config.StatConfig.isDebug) {
            Log.v(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (com.talrabex.config.StatConfig.isDebug) {
            Log.d(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (com.talrabex.config.StatConfig.isDebug) {
            Log.i(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (com.talrabex.config.StatConfig.isDebug) {
            Log.e(tag, message);
        }
    }
}
