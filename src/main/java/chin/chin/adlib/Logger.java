/*
 * Wraps android.util.Log for debug, warning and error output, all skipped while loggingDisabled is
 * true; errors are logged with Log.wtf.
 */
package chin.chin.adlib;

import android.util.Log;

class Logger {

    private static boolean loggingDisabled = false;

    static void debug(String tag, String msg) {
        if (!loggingDisabled){
            Log.d(tag, msg);
        }
    }

    static void logError(String tag, Throwable e) {
        if (!loggingDisabled){
            Log.wtf(tag, e);
        }
    }

    static void warn(String tag, String msg) {
        if (!loggingDisabled){
            Log.w(tag, msg);
        }
    }
}
