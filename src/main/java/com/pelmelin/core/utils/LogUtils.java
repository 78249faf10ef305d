/*
 * Routes log messages to Android's Log, writing info, debug and warning output only when the
 * current flow has debugging switched on. Errors are written regardless of that setting, verbose
 * calls are dropped, and a null message in the two-argument forms becomes an empty string.
 */
package com.pelmelin.core.utils;

import android.util.Log;

import androidx.annotation.Keep;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.flows.base.Flow;

@Keep
public final class LogUtils {

    public static final LogUtils INSTANCE = new LogUtils();

    private LogUtils() {
    }

    // Debug output is off when no flow is available yet.
    private static boolean isDebugEnabled() {
        // An IllegalStateException thrown while fetching the flow counts as debugging off, so that
        // exception does not escape a log call.
        try {
            Flow flow = ReadIDData.INSTANCE.getFlow();
            if (flow == null) {
                return false;
            }
            return flow.isDebugEnabled();
        } catch (IllegalStateException unused) {
            return false;
        }
    }

    public static void i(String tag, String message) {
        if (isDebugEnabled()) {
            Log.i(tag, message == null ? "" : message);
        }
    }

    public static void d(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message == null ? "" : message);
        }
    }

    public static void w(String tag, String message) {
        if (isDebugEnabled()) {
            Log.w(tag, message == null ? "" : message);
        }
    }

    /**
     * Errors skip the debug check and are logged in any flow state.
     */
    public static void e(String tag, String message) {
        Log.e(tag, message == null ? "" : message);
    }

    /**
     * Verbose output is discarded in both overloads, whatever the debug setting.
     */
    public static void v(String tag, String message) {
    }

    /**
     * The message goes through unchanged here, unlike the two-argument form, so a null message is
     * not replaced.
     */
    public static void e(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }

    public static void v(String tag, String message, Throwable tr) {
    }

    public static void d(String tag, String message, Throwable tr) {
        if (isDebugEnabled()) {
            Log.d(tag, message, tr);
        }
    }

    public static void i(String tag, String message, Throwable tr) {
        if (isDebugEnabled()) {
            Log.i(tag, message, tr);
        }
    }

    public static void w(String tag, String message, Throwable tr) {
        if (isDebugEnabled()) {
            Log.w(tag, message, tr);
        }
    }
}
