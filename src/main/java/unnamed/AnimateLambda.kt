/*
 * Suspending lambda object: invoke starts run as a coroutine on the given continuation, returning
 * its result or a suspension marker when animateTo suspends.
 */
package unnamed

import androidx.compose.animation.core.Animatable as se
import androidx.compose.animation.core.AnimationSpec as hn5
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Animates [animatable] to 1 when [enabled], else to 0, then calls [onFinished].
 */
class AnimateLambda(
    @JvmField val animatable: se<Float, *>,
    @JvmField val enabled: Boolean,
    @JvmField val host: hn5<Float>,
    @JvmField val onFinished: Function0<*>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val block: suspend () -> Unit = { run() }
        return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
    }

    private suspend fun run() {
        val target = if (enabled) 1.0f else 0.0f
        // onFinished runs only after animateTo returns; if the animation is interrupted, animateTo
        // throws CancellationException and onFinished is skipped.
        animatable.animateTo(target, host)
        onFinished.invoke()
    }
}
