/*
 * Fades the host's volume from one level to another over a given number of ticks, reposting itself
 * on the host handler. The step counter is shared through an IntRef, so every run advances the
 * same count.
 */
package unnamed

import kotlin.jvm.internal.Ref

class VolumeRamp(
    private val step: Ref.IntRef,
    private val steps: Int,
    private val host: OfflineRadioHost,
    private val from: Float,
    private val to: Float,
    private val onFinished: (() -> Any?)?,
) : Runnable {

    override fun run() {
        step.element += 1
        // With 10 steps and the counter at 2, progress is 0.2 and the eased value is 0.104.
        val progress = (step.element.toFloat() / steps.toFloat()).coerceIn(0f, 1f)
        // Smoothstep easing between the start and target volume.
        val eased = progress * progress * (3f - 2f * progress)
        val value = from + (to - from) * eased
        host.volume = value
        val audioEngine = host.audioEngine
        audioEngine.setMasterGain(value)
        if (step.element < steps) {
            host.handler.postDelayed(this, 32L)
        } else {
            // The last tick sets the exact target, so no rounding error remains.
            host.volume = to
            audioEngine.setMasterGain(to)
            host.fadeTask = null
            onFinished?.invoke()
        }
    }
}
