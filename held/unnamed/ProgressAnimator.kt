/*
 * Moves a controller toward a target float in repeated passes and keeps an animated value in step
 * with it. A shared boolean flag decides whether another pass runs. Each pass clears the flag, and
 * then either the wait call or the animation callback may set it again.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sign

class ProgressAnimator(
    private val position: Ref.FloatRef,
    private val animValue: Ref.ObjectRef<AnimatedValue>,
    private val config: Ref.ObjectRef<Settings2>,
    private val threshold: Float,
    private val controller: Controller2,
    private val stepSize: Float,
    private val spec: AnimationSpec3
) {
    suspend fun x85.run() {
        // Shared with the animation callback, which can request another pass.
        val moving = Ref.BooleanRef().apply { element = true }
        loop@ while (true) {
            if (!moving.element) {
                break@loop
            }
            moving.element = false
            // The whole gap is scrolled at once when the config is enabled or the gap is smaller
            // than the threshold.
            var diff = (position.element) - animValue.element.state.value
            val enabled = config.element.enabled
            if (enabled || abs(diff) < threshold) {
                controller.scrollBy(this, diff)
                moving.element = Controller2.waitFor(controller, config, position, spec, animValue, 50L)
            } else {
                // Otherwise the step is clamped to the threshold, keeping the gap's sign: a gap of
                // -30 with threshold 10 scrolls -10.
                diff = sign(diff) * threshold
                controller.scrollBy(this, diff)
                val element = animValue.element
                val valueWithOffset = Animations.withValue(element, element.state.value + diff)
                animValue.element = valueWithOffset
                // Animation length is the remaining distance divided by stepSize, rounded and
                // capped at 100: 20 left at stepSize 0.5 gives 40.
                val duration = min(
                    (abs(position.element - valueWithOffset.state.value) / stepSize).roundToInt(),
                    100
                )
                val callback = ValueUpdater(controller, config, position, spec, moving, 3)
                val startPx = Ref.FloatRef().apply { element = valueWithOffset.state.value }
                qt5.b(
                    valueWithOffset,
                    position.element,
                    ActionDispatcher.makeSpec(duration, 2, dj1.c),
                    true,
                    TaskLambda(startPx, controller, this, callback, 6)
                )
                if (!moving.element) {
                    val remaining = 50L - duration
                    moving.element = Controller2.waitFor(controller, config, position, spec, animValue, remaining)
                }
            }
        }
    }
}
