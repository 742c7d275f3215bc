/*
 * Pumps delta events into a scroll. The event in the shared stateRef box is dispatched first, then
 * events from owner.events are received, fed to owner.velocityTracker and dispatched one by one
 * until an event marks a stop. Because stateRef is shared, the caller sees the last event after
 * return.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope

internal class ChannelPumpLambda(
    private val owner: PlaybackCrossfader,
    private val source: InputDispatcher,
    private val stateRef: Ref.ObjectRef<DeltaEvent>,
) : suspend (ScrollScope) -> Unit {
    /**
     * The event already in stateRef is dispatched first, so the caller must fill the box; if that
     * event is a stop, owner.events is never read.
     */
    override suspend fun invoke(p1: ScrollScope) {
        if (advance(p1))
            return
        while (true) {
            stateRef.element = coroutineScope(
                block = ReceiveLoop(owner.events, null))
            // delta packs two float bit patterns: the high 32 bits carry the x value and the low
            // 32 bits the y value.
            with(receiver = owner.velocityTracker) {
                val event = stateRef.element
                val time = event.timeMillis
                val delta = event.delta
                (xTracker as AxisVelocityTracker).addDataPoint(time, Float.fromBits((delta shr 32).toInt()))
                (yTracker as AxisVelocityTracker).addDataPoint(time, Float.fromBits((delta and 0xFFFFFFFFL).toInt()))
            }
            // One extra pending event, if there is one, is merged in, so two queued events go out
            // as a single scroll step.
            val x = PlaybackCrossfader.pollEvent(owner.events)
            if (x != null) {
                with(receiver = owner.velocityTracker) {
                    val time = x.timeMillis
                    val delta = x.delta
                    (xTracker as AxisVelocityTracker).addDataPoint(time, Float.fromBits((delta shr 32).toInt()))
                    (yTracker as AxisVelocityTracker).addDataPoint(time, Float.fromBits((delta and 0xFFFFFFFFL).toInt()))
                }
                stateRef.element = stateRef.element.merge(x)
            }
            if (advance(p1))
                break
        }
    }

    /** Dispatches the current delta through [scroll] and reports whether the event stream has stopped. */
    private fun advance(scroll: ScrollScope): Boolean {
        val delta = stateRef.element.delta
        val adjusted = source.adjustOffset(delta)
        val amount = source.offsetToFloat(adjusted)
        val dispatcher = owner.dispatcher
        val reversed = dispatcher.adjustFloat(amount)
        val offset = dispatcher.floatToOffset(reversed)
        val consumed = scroll.scrollBy(1, offset)
        val result = dispatcher.adjustOffset(consumed)
        dispatcher.commit(result)
        return stateRef.element.isStop
    }
}
