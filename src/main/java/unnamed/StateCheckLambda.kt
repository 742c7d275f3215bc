/*
 * With ordinal 0, it sets the given MutableState<Boolean> to false and returns Unit. With any
 * other ordinal, it returns true only when both the node's current state and its currentValue are
 * PostExit.
 */
package unnamed

import androidx.compose.animation.EnterExitState as TransitionPhase
import androidx.compose.runtime.MutableState

class StateCheckLambda(val ordinal: Byte,
                       val animationNode: Any?) : () -> Any? {
    override fun invoke(): Any? {
        return when (ordinal.toInt()) {
            0 -> {
                (animationNode as MutableState<Boolean>).value = false
                Unit
            }
            else -> return (((animationNode as Context2).getCurrentState() == TransitionPhase.PostExit &&
                    animationNode.currentValue.value == TransitionPhase.PostExit))
        }
    }

}
