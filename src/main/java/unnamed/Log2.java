package unnamed;

import androidx.media3.common.util.Log;

/**
 * The shared base the held files name Log2: an empty, extendable type (AbstractLink, BaseLogger and
 * BaseTask add nothing to it) that also carries the logging helpers its Java callers use, each
 * handing over to media3's {@link Log}.
 */
public class Log2 {
    /** The stack trace given to exceptions that are thrown only to cancel. */
    public static final StackTraceElement[] stackTrace = new StackTraceElement[0];

    public Log2() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void logFailure(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
