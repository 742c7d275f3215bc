/*
 * Holds the values kept across a suspension: the key, the holder, the mutex and the saved lock. On
 * resume it stores the result, sets the sign bit of stateBits and calls owner.uninstall again with
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.sync.Mutex
import unnamed.PluginManager as DownloadController2

// Continuation state for DownloadController2.withKeyLock.
class MutexLockContinuation9(val owner: DownloadController2, impl: ContinuationImpl) : ContinuationImpl(impl) {
    var lockKey: String? = null
    var holder: DownloadController2? = null
    var mutex: Mutex? = null
    var savedLock: Any? = null
    var savedResult: Result<Any?> = Result.success(null)
    var stateBits: Int = 0


    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.savedResult = result
        // The sign bit marks a resumed call, so the re-entered function reads savedResult instead
        // of starting over.
        this.stateBits = stateBits or Int.MIN_VALUE
        return (owner::uninstall as Function2<Any?, Any?, Any?>)(null, this)
    }
}
