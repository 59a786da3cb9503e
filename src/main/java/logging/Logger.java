package logging;

import android.util.Log;

/**
 * The app's log, written to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "Kurogo";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void log(String message) {
        debug(message);
    }
}
