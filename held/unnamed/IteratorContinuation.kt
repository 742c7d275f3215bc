@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.channels.ChannelIterator

/** Suspended state of [ChannelReader.readAll]. */
class IteratorContinuation(
    @JvmField val owner: ChannelReader,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    /**
     * The channel iterator is kept across suspensions, so reading continues from the same element.
     */
    @JvmField var iterator: ChannelIterator<Any?>? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Raw result value, as the resumed function reads it.
        this.result = result.value
        // The sign bit tells the function that this is a resumption.
        label = label or Int.MIN_VALUE
        // Re-enters readAll with this continuation, which continues after its suspension point.
        return owner.readAll(this)
    }
}
