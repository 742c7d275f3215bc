/*
 * Runs one animation of the owner toward the source's target under a millisecond time limit and
 * reports how it ended. It seeds the owner's velocity and value, animates a copy of the internal
 * state through Animator, and stops the owner on both normal and cancelled exits.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

class BoundedRunLambda(
    private val owner: AnimatableValue,
    private val input: Any?,
    private val source: AnimatedValue2,
    private val timeoutMillis: Long,
) : suspend () -> TaskResult {
    override suspend fun invoke(): TaskResult {
        return try {
            // Must come before the copy below, which takes its velocity from the internal state.
            owner.internalState.velocity =
                owner.converter.toVector(input) as AnimationVector
            val initialVelocity = source.target

            owner.currentValue.value = initialVelocity
            owner.isRunning.value = true
            val internal = owner.internalState
            // Copy of the internal state that this run advances
            val anim = AnimatedValue(
                internal.converter,
                internal.valueState.value,
                ModifierLocals.copyVector(internal.velocity),
                internal.lastFrameTime,
                Long.MIN_VALUE,
                internal.running,
            )

            val boundReached = Ref.BooleanRef()
            Animator.animate(
                anim,
                source,
                timeoutMillis,
                TaskLambda3(owner, anim, boundReached, 0)
            )
            // Only the callback passed to animate is given this flag; false means the run ended
            // without it being set.
            val endReason = if (boundReached.element) {
                StopReason.BoundReached
            } else {
                StopReason.Finished
            }
            owner.stop()
            TaskResult(anim, endReason)
        } catch (e: CancellationException) {
            // Stops the owner and then rethrows, so cancellation still reaches the caller.
            owner.stop()
            throw e
        }
    }
}
