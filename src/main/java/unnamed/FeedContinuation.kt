/*
 * Saves the progress of owner's suspending search call between suspensions. On resume,
 * invokeSuspend stores the delivered value in lastResult, sets the sign bit of labelBits to mark
 * the call as resumed, and re-enters search with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class FeedContinuation(
    val owner: YouTubeResolver,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    // Locals kept across suspension points of the owner's call
    var spilledObject: Any? = null
    var spilledString: String? = null
    var spilledValue: Any? = null
    var spilledByte: Byte = 0

    var lastResult: Any? = null
    var labelBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.lastResult = result.value
        this.labelBits = this.labelBits or Integer.MIN_VALUE
        return (owner::search as Function3<Any?, Any?, Any?, Any?>)(null, 0, this)
    }
}
