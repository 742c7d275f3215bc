/*
 * Describes a drag state that reports dragging, consumes deltas and runs drag blocks from an input
 * source; both initial flags default to true.
 */
package unnamed

import kotlin.coroutines.Continuation

interface DraggableState {
    fun getIsDragging(): Boolean
    fun consumeDelta(delta: Float): Float

    suspend fun dragWith(from: InputSource, block: Function2<Any?, Continuation<Unit?>, Any?>)

    fun isInitiallyEnabled(): Boolean = true
    fun isInitiallyVisible(): Boolean = true
}
