/*
 * Formats verbose and warning messages with String.format before handing them to android.util.Log.
 * Error messages pass through unformatted.
 */
package com.melsarix.util;

/**
 * android.util.Log with String.format messages.
 */
public final class Log {
    public static void v(String tag, String format, Object... args) {
        android.util.Log.v(tag, String.format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(tag, String.format(format, args));
    }

    /**
     * Takes a plain message, so a '%' in it is never read as a format.
     */
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
