/*
 * Holds the suspension state for owner.acquire, keeping mutex, count, limit and label between
 * resumptions; invokeSuspend stores the outcome, sets label's sign bit and calls acquire again
 * with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

class MutexLockContinuation(
    private val owner: RememberedPairs,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var mutex: Mutex? = null
    var count: Long = 0
    var limit: Long = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        result = outcome
        label = label or Int.MIN_VALUE
        return owner.acquire(this)
    }
}
