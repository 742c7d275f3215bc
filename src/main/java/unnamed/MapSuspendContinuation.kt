// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation with mutable slots for a source value, a map, key and value lists, an iterator, and
 * the current, previous and entry items.
 */
class MapSuspendContinuation(val owner: PairingManager, completion: ContinuationImpl?) :
    ContinuationImpl(completion) {
    var sourceValue: Any? = null
    var map: Map<*, *>? = null
    var keys: ArrayList<*>? = null
    var values: ArrayList<*>? = null
    var iterator: Iterator<*>? = null
    var current: Any? = null
    var previous: Any? = null
    var entry: Any? = null
    var temp: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // A suspend reference with no parameters runs as a one-argument function that takes the
        // continuation, so the cast lets this object be passed in; whatever pollAnswers returns
        // goes back unchanged.
        return (owner::pollAnswers as Function1<Any?, Any?>)(this)
    }
}
