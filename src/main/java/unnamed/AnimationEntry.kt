package unnamed

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationVector
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * One animation of a transition (Context2): the animation it plays, its length, the value and
 * velocity last sampled, and whether it has finished. [resetState] is -1 unless a snap asked for a
 * reset (-2).
 */
class AnimationEntry(var currentAnimation: Animation<Any?, AnimationVector>) {
    val durationNanos = mutableLongStateOf(currentAnimation.durationNanos)
    val isFinished = mutableStateOf(false)
    var value: Any? = currentAnimation.getValueFromNanos(0L)
    var velocity: AnimationVector = currentAnimation.getVelocityVectorFromNanos(0L)
    val resetState = mutableFloatStateOf(-1f)

    /** Starts the animation again from its beginning: not finished, at its initial value. */
    fun reset() {
        isFinished.value = false
        resetState.floatValue = -1f
        durationNanos.longValue = currentAnimation.durationNanos
        value = currentAnimation.getValueFromNanos(0L)
        velocity = currentAnimation.getVelocityVectorFromNanos(0L)
    }
}
