package com.garmetix.engine;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.Checks;

/**
 * A loaded Kokoro model; closing it releases the native handle.
 */
public final class KokoroSession implements Closeable {
    public final AtomicLong handle;

    public KokoroSession(long handle) {
        this.handle = new AtomicLong(handle);
    }

    /** Request cancellation of native synthesis for this session. */
    public void cancel() {
        // A zero handle means the session is closed, so cancel does nothing after close.
        long current = handle.get();
        if (current != 0L) KokoroNative.INSTANCE.cancel(current);
    }

    /**
     * Synthesize audio samples from the token [ids] with the style vector [styleData] and the
     * given [speed].
     */
    public float[] synthesize(long[] ids, float[] styleData, float speed) {
        // The handle is read once so that the zero check and the native call use the same value.
        long current = handle.get();
        if (current == 0L) {
            Checks.fail("Kokoro is closed");
            return null;
        }
        return KokoroNative.INSTANCE.synthesize(current, ids, styleData, speed);
    }

    /** Free the model and session. Safe to call more than once. */
    @Override public void close() {
        // getAndSet hands the nonzero handle to exactly one caller, so concurrent or repeated
        // close calls destroy the native session only once.
        long previous = handle.getAndSet(0L);
        if (previous != 0L) {
            KokoroNative.INSTANCE.destroy(previous);
        }
    }
}
