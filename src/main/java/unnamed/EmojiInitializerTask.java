/*
 * Loads EmojiCompat inside a trace section, but only when EmojiCompat has already been configured.
 */
package unnamed;

import androidx.emoji2.text.EmojiCompat;

import android.os.Trace;

public final class EmojiInitializerTask implements Runnable {
    public EmojiInitializerTask() {
    }

    @Override
    public final void run() {
        try {
            Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().load();
            }
        } finally {
            // endSection sits in finally, so the trace section closes even when load throws.
            Trace.endSection();
        }
    }
}
