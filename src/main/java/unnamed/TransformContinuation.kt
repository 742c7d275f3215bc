/*
 * Holds the suspended state of updateStatus on the captured repository: four untyped slots, a
 * saved TrackEnrichmentEntity, a resume label and the last result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class TransformContinuation(
    private val `$receiver`: TrackRepository,
    p1: Continuation<Any?>?
) : ContinuationImpl(p1) {
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedThird: Any? = null
    var savedFourth: Any? = null
    var savedState: TrackEnrichmentEntity? = null
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = this.label or Integer.MIN_VALUE
        // The unbound reference takes the receiver first, then two null arguments, and this
        // continuation last, after the sign bit marks a resumption.
        return (TrackRepository::updateStatus as Function4<Any?, Any?, Any?, Any?, Any?>)(`$receiver`, null, null, this)
    }
}
