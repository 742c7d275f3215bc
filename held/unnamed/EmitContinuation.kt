package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EmitContinuation(
	val `this$0`: MappingFlowCollector,
	`$completion`: Continuation<Any?>?
) : ContinuationImpl(`$completion`) {
	var `L$0`: Any? = null
	var result: Any? = null
	var label = 0
	var `L$1`: Any? = null
	var `L$2`: Any? = null
	var `L$3`: Any? = null

	override fun invokeSuspend(`$result`: Result<Any?>): Any? {
		result = `$result`
		// Setting the high bit marks this as a resumption, so emit continues from label with the
		// saved L$ fields instead of starting over.
		label = label or Int.MIN_VALUE
		return `this$0`.emit(null, this)
	}
}
