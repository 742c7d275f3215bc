package unnamed

import kotlinx.coroutines.flow.Flow as Collectable

// --- Continuation classes ---

class CollectContinuation14(
    private val source: Collectable<Any?>,
) {
    var result: Any? = null
    var label: Int = 0
    var firstArg: Any? = null
    var secondArg: Any? = null
    var thirdArg: Any? = null

    suspend fun invokeSuspend(value: Any?): Any? {
        result = value
        // Only the sign bit is set; the lower bits of label keep their value.
        label = label or Int.MIN_VALUE
        return (source::collect as suspend (Any?) -> Any?)(null)
    }
}
