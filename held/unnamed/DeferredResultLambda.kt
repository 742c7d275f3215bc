/*
 * Wraps the start of an animation as a callback: given a start time, it builds a Shape2D from the
 * initial value, the state's converter and current value, and the spec, runs one Animator.step
 * with the threshold and finish callback, then publishes the animation through resultRef.
 */
package unnamed

import kotlin.jvm.internal.Ref

class DeferredResultLambda(
    val resultRef: Ref.ObjectRef<Any?>,
    val initialValue: Any?,
    val animationState: Path2,
    val animationSpec: MotionSpec,
    val owner: AnimatedValue,
    val threshold: Float,
    val onFinished: (Any?) -> Unit,
) : (Any?) -> Unit {
    override fun invoke(timeHandle: Any?) {
        // timeHandle must be a Long; any other type makes this cast throw ClassCastException.
        val startTime = timeHandle as Long
        val converter = animationState.converter()
        val currentValue = animationState.value()
        val updateScope = OwnerCallback(owner, 1.toByte())
        val animation = Shape2D(
            initialValue,
            converter,
            animationSpec,
            startTime,
            currentValue,
            startTime,
            updateScope,
        )
        Animator.step(animation, startTime, threshold, animationState, owner, onFinished)
        resultRef.element = animation
    }
}
