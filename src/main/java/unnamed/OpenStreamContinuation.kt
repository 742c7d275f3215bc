/*
 * Resumes a suspended openStream call on owner. Each invokeSuspend stores its input in lastInput,
 * sets the top bit of resumeFlags, and calls openStream again with 0L and this object as the
 * continuation. The first through fifth and delayMillis fields stay on this instance across
 * resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class OpenStreamContinuation(
    val owner: EpisodeDownloader,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null
    var fifth: Any? = null
    var delayMillis: Long = 0
    /** Input passed to invokeSuspend. */ var lastInput: Any? = null
    /** State flags for invokeSuspend. */ var resumeFlags: Int = 0
    override fun invokeSuspend(input: Result<Any?>): Any? {
        this.lastInput = input
        this.resumeFlags = this.resumeFlags or Int.MIN_VALUE
        return (owner::openStream as Function2<Any?, Any?, Any?>)(0L, this)
    }
}
