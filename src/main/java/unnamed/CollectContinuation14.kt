@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.Flow as Collectable

// --- Continuation classes ---

class CollectContinuation14(
    private val source: Collectable<Any?>,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    var firstArg: Any? = null
    var secondArg: Any? = null
    var thirdArg: Any? = null

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value.value
        // Only the sign bit is set; the lower bits of label keep their value. With it set, collect
        // takes this object as a resume and continues at label with the saved arguments.
        label = label or Int.MIN_VALUE
        return (source::collect as Function2<Any?, Any?, Any?>)(null, this)
    }
}
