/*
 * Suspension frame for the owner's loadPlugin. Its fields keep the path, the lock, the file, the
 * loaded plugin and other locals between suspensions. Each resume stores the result, sets the top
 * bit of label and calls loadPlugin again with null and this frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import java.io.File
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex
import unnamed.PluginManager as DownloadController2

class FileLockContinuation(val owner: DownloadController2, impl: ContinuationImpl?) :
    ContinuationImpl(impl) {
    var path: String? = null
    var lock: Mutex? = null
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var file: File? = null
    var holder: LoadedPlugin? = null
    var fourth: Any? = null
    var input: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        input = result.value
        label = label or Int.MIN_VALUE

        return (owner::loadPlugin as Function2<Any?, Any?, Any?>)(null, this)
    }
}
