/*
 * Writes each message to the Android log under the tag Co. When logFile is set, it also appends a
 * timestamped line to that file on a single background thread. Formatting happens on the calling
 * thread, so the queued task performs only file I/O, and the single-thread executor keeps appends
 * in submission order.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Result;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

public abstract class DebugLog {
    public static volatile File logFile;
    public static final ExecutorService logExecutor;

    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);

    static {
        logExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("co-log", (byte) 0));
    }

    public static String shortenTag(String str) {
        str.getClass();
        // Keeps at most the first 6 characters, so MediaPlayer becomes MediaP; shorter tags are
        // returned whole.
        return StringsKt.take(str, 6);
    }

    public static void log(char c, String str, Throwable th) {
        Result.Companion companion = Result.Companion;
        try {
            // Level W logs a warning that includes the throwable. Every other level logs only the
            // message at info level, leaving the throwable out of the Android log. A failing
            // Android call is caught so that file logging still runs.
            int unused = c == 'W' ? Log.w("Co", str, th) : Log.i("Co", str);
        } catch (Throwable th2) {
            Result.Companion companion2 = Result.Companion;
            ResultKt.createFailure(th2);
        }
        // Reading logFile once into a local variable means the queued task writes to this file
        // even if logFile changes in the meantime.
        File file = DebugLog.logFile;
        if (file == null) {
            return;
        }
        String strFormat;
        // SimpleDateFormat is not thread-safe, so formatting is serialized on the shared instance.
        synchronized (timestampFormat) {
            strFormat = timestampFormat.format(new Date());
        }
        String strJ = th != null ? HashCombiner.concat(" (", th.getClass().getSimpleName(), ": ", th.getMessage(), ")") : "";
        StringBuilder sb = new StringBuilder();
        sb.append(strFormat);
        sb.append(" ");
        sb.append(c);
        sb.append(" ");
        sb.append(str);
        // Each line holds the timestamp, the level character and the message, followed by the
        // throwable's class name and message in parentheses when there is one.
        String strM = sb.append(strJ).append("\n").toString();
        // Appends the entry; a failed write is dropped.
        logExecutor.execute(() -> {
            try {
                file.getParentFile().mkdirs();
                FilesKt.appendText(file, strM, Charsets.UTF_8);
            } catch (Throwable ignored) {
            }
        });
    }
}
