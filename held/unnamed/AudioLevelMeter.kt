/*
 * Publishes two channel levels in 0..1 to levels each frame, filling raw through the callback held
 * in amplitudeSource; rises show at once, falls decay.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.math.log10

/** Two-channel level meter sampled once per frame: levels rise at once and decay smoothly. */
class AudioLevelMeter(
    private val enabled: Boolean,
    private val levels: StateHolder,
    private val amplitudeSource: StateHolder,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        if (!enabled) {
            levels.value = FloatArray(2)
            return
        }
        val raw = FloatArray(2)
        var smoothed = FloatArray(2)
        FrameClocks.of(coroutineContext).awaitFrame(FrameCallback(22.toByte()))
        while (true) {
            (amplitudeSource.value as (FloatArray) -> Unit).invoke(raw)
            val next = FloatArray(2)
            for (index in 0 until 2) {
                // Converts amplitude to decibels and maps -50 dB..-5 dB onto 0..1; raw 0.01 gives
                // -40 dB, so (-40+50)/45 ≈ 0.22.
                var current = ((log10(raw[index] + 1e-5f) * 20f + 50f) / 45f).coerceIn(0f, 1f)
                val previous = smoothed[index]
                if (!(current > previous)) {
                    // A fall keeps 86% of the old level: dropping from 1.0 to 0 gives 0.86.
                    current = current * 0.14f + previous * 0.86f
                }
                next[index] = current
            }
            levels.value = next
            smoothed = next
            FrameClocks.of(coroutineContext).awaitFrame(FrameCallback(22.toByte()))
        }
    }
}
