/*
 * Runs a suspend block in a scope built from the parent context plus this object as its exception
 * handler, so failures reach handleException, which forwards them to the parent's handler or
 * rethrows when the parent has none. restart replaces any running job, and dispose and cancel
 * cancel it and drop the reference.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CoroutineLauncher(
    private val parentContext: CoroutineContext,
    private val block: suspend CoroutineScope.() -> Unit
) : EffectObserver, CoroutineExceptionHandler {

    private val scope = CoroutineScope(parentContext + this)

    private var job: Job? = null

    override fun dispose() {
        job?.cancel(EffectCancellationException())
        job = null
    }

    override fun cancel() {
        job?.cancel(EffectCancellationException())
        job = null
    }

    override fun restart() {
        // The old job gets a plain cancellation with a message, not the
        // EffectCancellationException that dispose and cancel use.
        job?.cancel(message = "Old job was still running!")
        job = scope.launch(block = block)
    }

    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler.Key

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        context[ResourceToken.Key]?.let {
            ExceptionDiagnostics.attach(exception) { cancel() }
        }
        // Hand the exception on to the handler of the parent context, never to this one.
        (parentContext[CoroutineExceptionHandler] ?: throw exception)
            .handleException(context, exception)
    }
}
