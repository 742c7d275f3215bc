package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/** Coroutine body that hands the captured state on to [runProcess]. */
fun processBlock(
	request: ProcessRequest,
	context: ProcessContext,
	firstRef: Ref.ObjectRef<Any?>,
	settings: ProcessSettings,
	listener: ProcessListener,
	scope: CoroutineScope,
	secondRef: Ref.ObjectRef<Any?>,
	flagRef: Ref.BooleanRef,
	thirdRef: Ref.ObjectRef<Any?>,
): suspend CoroutineScope.() -> Unit = {
	runProcess(context, firstRef, settings, listener, scope, secondRef, flagRef, thirdRef, request)
}
