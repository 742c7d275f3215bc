/*
 * Runs one offset animation step chosen by mode: 0 runs OffsetScopeLambda in a child scope, 1
 * animates the first offset and any other value the second, both with the shared SPEC.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class TransitionLambda(
    private val host: OffsetAnimator,
    private val state: OffsetState,
    private val mode: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0.toByte() -> {
                coroutineScope(
                    OffsetScopeLambda(host, state, null, 7) as suspend CoroutineScope.() -> Unit,
                )
            }
            1.toByte() -> {
                val animated = host.firstOffset
                // Opposite sign to the second offset: amount 1 targets -3.2 here and 3.2 below.
                val f = state.firstAmount * -3.2f
                val spec = OffsetAnimator.SPEC
                animated.animateTo(f, spec)
            }
            else -> {
                val animated = host.secondOffset
                val f = state.secondAmount * 3.2f
                val spec = OffsetAnimator.SPEC
                animated.animateTo(f, spec)
            }
        }
    }
}
