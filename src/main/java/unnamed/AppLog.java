/*
 * Writes debug, info and warning messages to the Android log under one tag, applying String.format
 * only when arguments are passed.
 */
package unnamed;

import android.util.Log;

/** The program's log; format arguments are applied only when given. */
public class AppLog {
    private static final String TAG = "App";

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    private static String format(String message, Object[] args) {
        // With no arguments the message is logged as it is, so a lone percent sign in it does not
        // make String.format throw.
        return args.length == 0 ? message : String.format(message, args);
    }
}
