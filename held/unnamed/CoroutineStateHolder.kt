/*
 * Adapts a float-to-float function into a DraggableState: consumeDelta hands each delta straight
 * to bodyBar, dragWith runs the drag block in a new coroutine scope, and isDragging reads
 * runningState.
 */
package unnamed

import kotlinx.coroutines.coroutineScope

class CoroutineStateHolder(
    val bodyBar: (Float) -> Float
) : DraggableState {
    val handler = DragHandler(this)
    val mailbox = MutationGuard()
    val runningState = StateFactory.create(false)
    val pendingState = StateFactory.create(false)
    val closedState = StateFactory.create(false)

    override suspend fun dragWith(source: InputSource, function: Function2<*, *, *>) {
        coroutineScope(ScopedDragLambda(this, source, function, null, 3))
    }

    override fun isDragging(): Boolean = runningState.value as Boolean

    override fun consumeDelta(f: Float): Float = bodyBar(f)
}
