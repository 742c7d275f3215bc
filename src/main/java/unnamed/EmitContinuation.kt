/*
 * Holds the suspended state of a FlowCollector's emit call. On resume it stores the result and
 * marks the label. It then calls emit again with itself as the continuation, so emit continues
 * from the step recorded in label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as MappingFlowCollector

class EmitContinuation(
	val `this$0`: MappingFlowCollector<Any?>,
	`$completion`: Continuation<Any?>?
) : ContinuationImpl(`$completion`) {
	var `L$0`: Any? = null
	var result: Any? = null
	var label = 0
	var `L$1`: Any? = null
	var `L$2`: Any? = null
	var `L$3`: Any? = null

	override fun invokeSuspend(`$result`: Result<Any?>): Any? {
		result = `$result`.value
		// The sign bit tells emit it is being resumed rather than called fresh.
		label = label or Int.MIN_VALUE
		return (`this$0`::emit as Function2<Any?, Any?, Any?>)(null, this)
	}
}
