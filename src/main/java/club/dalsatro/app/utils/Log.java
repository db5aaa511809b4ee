/*
 * Wraps android.util.Log with one fixed tag; String.valueOf turns a null message into the text
 * "null" before it reaches logcat.
 */
package club.dalsatro.app.utils;

/**
 * The app's log: every message goes to logcat under one tag.
 */
public class Log {
    private static final String TAG = "Dalsatro";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
