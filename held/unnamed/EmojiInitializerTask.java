package unnamed;

import android.os.Trace;

public final class EmojiInitializerTask implements Runnable {
    public EmojiInitializerTask() {
    }

    @Override
    public final void run() {
        // endSection sits in finally so the trace section closes even when load throws. Nothing
        // loads unless EmojiCompatRuntime is configured.
        try {
            Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
            if (EmojiCompatRuntime.isConfigured()) {
                EmojiCompatRuntime.get().load();
            }
        } finally {
            Trace.endSection();
        }
    }
}
