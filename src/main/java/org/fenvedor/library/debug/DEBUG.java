/*
 * Front end for logging. Each call writes to logcat while the verbose flag is on, and to LOG's
 * files when the static level reaches the call's own level. Both settings are static and shared by
 * every caller. With the defaults, verbose on and level LOG_E, only errors reach the files until
 * setLogLevel raises the level.
 */
package org.fenvedor.library.debug;

import android.util.Log;

/**
 * Logs to logcat and, depending on the log level, into log files
 * on external storage.
 * 
 * 0 ERROR 1 WARN 2 INFO
 */
public class DEBUG {
    public static final int LOG_NONE         = -1;
    public static final int LOG_E            = 0;
    public static final int LOG_W            = 1;
    public static final int LOG_I            = 2;

    private static boolean isVERBOSE = true;
    /**
     * Every file check needs at least LOG_E (0). LOG_NONE (-1) therefore blocks all file writes,
     * and LOG_I lets all three kinds through.
     */
    private static int LOG_LEVEL = LOG_E;

    public static void setVebose(boolean isVerbose) {
        isVERBOSE = isVerbose;
    }

    public static boolean isVerbose() {
        return isVERBOSE;
    }

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    public static void i(String TAG, String msg) {
        if (isVERBOSE) {
            Log.i(TAG, msg);
        }
        if (LOG_LEVEL >= LOG_I) {
            LOG.i(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (isVERBOSE) {
            Log.e(TAG, msg);
        }

        if (LOG_LEVEL >= LOG_E) {
            LOG.e(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (isVERBOSE) {
            Log.w(TAG, msg);
        }

        if (LOG_LEVEL >= LOG_W) {
            LOG.w(TAG, msg);
        }
    }

    /**
     * Logs the text that CrashHandler.getExceptionString builds for e, under the same two checks
     * as e(String, String).
     */
    public static void e(String tag, Exception e) {
        String message = CrashHandler.getExceptionString(e);
        if (isVERBOSE) {
            Log.e(tag, message);
        }

        if (LOG_LEVEL >= LOG_E) {
            LOG.e(tag, message);
        }
    }
}
