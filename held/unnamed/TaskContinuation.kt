/*
 * Saves key, result and label for owner.fetch across suspension; invokeSuspend records the
 * outcome, sets label's sign bit and calls fetch again with a null key and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class TaskContinuation(
    private val owner: FileFetcher,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var key: String? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        result = outcome
        label = label or Int.MIN_VALUE
        return owner.fetch(null, this)
    }
}
