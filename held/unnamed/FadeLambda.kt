/*
 * Fades playback in an endless loop. Each pass builds a FadeStep over a volume ref that starts at
 * 1 and hands it to the frame clock's awaitFrame; once the volume reaches 0, the loop suspends
 * until a flow yields a value that matches the predicate.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

class FadeLambda(
    val player: ValueState,
    val fader: Renderer2
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val volume = Ref.FloatRef()
        volume.element = 1f

        while (true) {
            val fadeStep = FadeStep(player, fader, volume, scope, 2)
            // When the context carries an AnimationPolicy entry, the loop logs and ends with null
            // instead of waiting on frames.
            if (coroutineContext[AnimationPolicy.KEY] != null) {
                Logger3.log()
                return null
            } else {
                CoroutineContexts.frameClock(coroutineContext).awaitFrame(fadeStep)
            }

            // Once faded out, wait for the flow to deliver a matching value before fading again
            if (volume.element == 0f) {
                val predicate = FlowPredicate()
                flow(FlowBuilderBlock(TaskRunner2(14, scope), null)).first(predicate)
            }
        }
    }
}
