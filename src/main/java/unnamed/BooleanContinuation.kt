/*
 * Holds the resume point of EnrichmentSettings.setEnabled and, when resumed, calls it again with
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of EnrichmentSettings.setEnabled; ContinuationImpl is internal to the standard library.
internal class BooleanContinuation(
    private val owner: EnrichmentSettings,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        // Each resume passes false as the flag, whatever was given on the first call.
        return (owner::setEnabled as Function2<Any?, Any?, Any?>)(false, this)
    }
}
