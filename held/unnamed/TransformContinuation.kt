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

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The sign bit marks a resume, so updateStatus continues from label and the saved fields,
        // savedState among them.
        this.label = this.label or Integer.MIN_VALUE
        return TrackRepository.updateStatus(`$receiver`, null, null, this)
    }
}
