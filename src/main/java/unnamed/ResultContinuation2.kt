/*
 * Holds the suspended state of RecordingExclusions.addExcludedFolder, with two saved slots, the
 * last result and a label. On resume it stores the raw result value without unwrapping it, sets
 * the label's sign bit, and re-invokes addExcludedFolder with null as the first argument and
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ExclusionResultContinuation(
    @field:JvmField
    val owner: RecordingExclusions,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion)
{
    @JvmField
    var savedFirst: Any? = null

    @JvmField
    var savedSecond: Any? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return (owner::addExcludedFolder as Function2<Any?, Any?, Any?>)(null, this)
    }
}
