package com.garmetix.engine;

import kotlin.ranges.RangesKt;

import unnamed.Checks;

/** Entry point for engine runtimes. */
public abstract class SpeechRuntime {
    public static KokoroSession create(String modelPath) {
        if (KokoroNative.INSTANCE.getAvailable()) {
            // coerceIn(2, 1, 4) clamps 2 into 1..4, so the native create call always receives 2.
            return new KokoroSession(KokoroNative.INSTANCE.create(modelPath, RangesKt.coerceIn(2, 1, 4)));
        }
        // Without the native library there is no session to return; callers get the failure
        // instead.
        Checks.fail("This build does not include the offline speech runtime");
        return null;
    }

    /** Asks the native runtime to release freed memory; failures are ignored. */
    public static void purgeMemory() {
        if (KokoroNative.INSTANCE.getAvailable()) {
            try {
                KokoroNative.INSTANCE.purgeFreedMemory();
            } catch (Throwable ignored) {
                // best effort
            }
        }
    }
}
