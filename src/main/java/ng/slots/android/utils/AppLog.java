package ng.slots.android.utils;

import android.util.Log;

/**
 * Writes to the Android log. Messages may be null (an exception's message often is).
 */
public class AppLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
