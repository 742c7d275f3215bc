/*
 * Holds the state for resuming AudioDownloader.downloadMp3. Each resume stores the raw outcome,
 * sets the sign bit of label, and calls downloadMp3 with two nulls and this object as its
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FileWriteContinuation(
    val writer: AudioDownloader,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {

    var first: Any? = null
    var second: Any? = null
    var file: File? = null
    var third: Any? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return (writer::downloadMp3 as Function3<Any?, Any?, Any?, Any?>)(null, null, this as Continuation<Any?>)
    }
}
