/*
 * Holds the locals of ChatSender.trySend while it is suspended. On resume, invokeSuspend stores
 * the result and sets the sign bit of resumeState. It then calls trySend again with this
 * continuation, passing null for the other two arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Suspension state of ChatSender.trySend.
class AnchorResumeContinuation(
    @JvmField val owner: ChatSender,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField var coords: ActionCallbacks? = null
    @JvmField var measurable: ChatMessage? = null
    @JvmField var savedState: Any? = null
    @JvmField var savedValue: Any? = null
    @JvmField var resumeState: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        savedValue = result.value
        // The sign bit marks the call as a resume, so trySend continues from its saved state
        // instead of starting over.
        resumeState = resumeState or Int.MIN_VALUE
        return (owner::trySend as Function3<Any?, Any?, Any?, Any?>)(null, null, this)
    }
}
