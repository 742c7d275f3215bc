/*
 * Carries the state of ExclusiveRunner.runExclusive across a suspension (its lock owner, mutex and
 * label) and calls that method again with null and itself when resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

// Continuation of ExclusiveRunner.runExclusive; ContinuationImpl is internal to the standard library.
internal class MutexLockContinuation2(
    private val runner: ExclusiveRunner,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var owner: Label? = null
    /**
     * Kept here so the resumed call reaches the same Mutex instance.
     */
    var mutex: Mutex? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return (runner::runExclusive as Function2<Any?, Any?, Any?>)(null, this)
    }
}
