/*
 * Resumes a suspended applyShowPageResult call on outer. Each invokeSuspend stores its input in
 * lastInput, sets the top bit of resumeFlags, and calls applyShowPageResult again with null, 0,
 * null and this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import unnamed.EpisodePlayerViewModel as HomeViewModel
import unnamed.ReadyAction as ShowPage

internal class ApplyShowPageResultContinuation(
    val outer: HomeViewModel,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var caller: ShowPage? = null
    var result: Any? = null
    var label: Int = 0
    var lastInput: Any? = null
    var resumeFlags: Int = 0
    override fun invokeSuspend(input: Result<Any?>): Any? {
        this.lastInput = input
        // The OR keeps any lower flag bits already set on earlier resumes.
        this.resumeFlags = this.resumeFlags or Int.MIN_VALUE
        val _speeds = HomeViewModel.PLAYBACK_SPEEDS
        return (outer::applyShowPageResult as Function4<Any?, Any?, Any?, Any?, Any?>)(null, 0, null, this)
    }
}
