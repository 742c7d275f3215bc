/*
 * Resumable state for a suspending createPlaylist call on LocalPlaylists: five untyped slots, two
 * nanosecond timestamps, the resumed result and label survive across suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import unnamed.LocalPlaylists as ii4

// ContinuationImpl and Result.value are internal to the standard library, hence the suppression above.
class AsyncCallContinuation(
    @JvmField val node: ii4,
    impl: ContinuationImpl
) : ContinuationImpl(impl) {
    @JvmField var firstArg: Any? = null
    @JvmField var secondArg: Any? = null
    @JvmField var thirdArg: Any? = null
    @JvmField var fourthArg: Any? = null
    @JvmField var fifthArg: Any? = null
    @JvmField var startNanos: Long = 0
    @JvmField var endNanos: Long = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit of label marks this as a resumption, and createPlaylist is re-entered with
        // null and 0L in every argument position except the continuation.
        label = label or Int.MIN_VALUE
        return (node::createPlaylist as Function7<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?>)(null, null, null, null, 0L, null, this)
    }
}
