/*
 * Writes a debug-level message to the Android log under the given tag.
 */
package letest.ncertbooks.utils;

import android.util.Log;

/**
 * Debug logging for the app's own messages.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
