/*
 * Continuation for owner.applyCatalog, in which trackList and mutex keep their values across
 * suspension. invokeSuspend stores the result, sets the sign bit of label to mark a resume and
 * calls applyCatalog again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex
import unnamed.PluginCatalog as TrackList

class MutexLockContinuation6(
    val owner: PluginManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var trackList: TrackList? = null
    var mutex: Mutex? = null
    var result: Result<Any?> = Result.success(null)

    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return (owner::applyCatalog as Function2<Any?, Any?, Any?>)(null, this)
    }
}
