/*
 * Static log facade that writes to Android's log under the image loader's tag. Debug output needs
 * setDebugEnabled(true), while info, warn and error pass whenever loggingEnabled is true.
 */
package app.core;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class Logger {

    /**
     * Volatile, so a change made on one thread is seen by logging calls on others.
     */
    private static volatile boolean debugEnabled = false;

    private static volatile boolean loggingEnabled = true;

    public static void setDebugEnabled(boolean isDebugEnabled) {
        debugEnabled = isDebugEnabled;
    }

    public static void debug(String message, Object... params) {
        if (debugEnabled) {
            log(Log.DEBUG, null, message, params);
        }
    }

    /**
     * Log an info message.
     */
    public static void info(String message, Object... params) {
        log(Log.INFO, null, message, params);
    }

    /**
     * Log an warning message.
     */
    public static void warn(String message, Object... params) {
        log(Log.WARN, null, message, params);
    }

    /**
     * Log error
     */
    public static void error(Throwable ex) {
        // No format arguments are passed, so the throwable's own message is used.
        log(Log.ERROR, ex, null);
    }

    /**
     * Log an error message.
     */
    public static void error(String message, Object... params) {
        log(Log.ERROR, null, message, params);
    }

    private static void log(int priority, Throwable ex, String message, Object... params) {
        if (!loggingEnabled) return;
        // Formatting runs only when arguments are given, so a message containing % with no params
        // is logged unchanged.
        if (params.length > 0) {
            message = String.format(message, params);
        }
        String log;
        if (ex == null) {
            log = message;
        } else {
            // With a throwable, its message stands in when none is given, and the stack trace
            // follows on the next line.
            String logMessage = message == null ? ex.getMessage() : message;
            String logBody = Log.getStackTraceString(ex);
            log = String.format("%1$s\n%2$s", logMessage, logBody);
        }
        Log.println(priority, ImageLoader.TAG, log);
    }
}
