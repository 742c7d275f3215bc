/*
 * If a job holder is present, it first gets a new scope built from component1's context. The work
 * then runs as a ScopedSuspendLambda of kind 6 on component1's dispatcher.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

/** Runs the holder's work on its dispatcher and always removes [observer] from [context]'s
 *  lifecycle afterwards. */
internal class RunWithContextJob(
    private val component1: CacheHolder,
    private val observer: LifecycleBridge,
    private val context: ObserverHost,
    private val jobRef: Ref.ObjectRef<JobHolder?>
) {
    suspend fun run() {
        jobRef.element?.let {
            it.scope = CoroutineScope(component1.getContext());
        }
        try {
            val scope = CacheResetAction(component1);
            // This is read from the caller's context before withContext switches to another
            // dispatcher.
            val lifecycleDispatcher = CoroutineContexts.forContext(coroutineContext)
            withContext(component1.getDispatcher()) {
                ScopedSuspendLambda(component1, scope, lifecycleDispatcher, 6).invoke()
            }
        } finally {
            // A finally block runs on both exceptions and cancellation, so the observer is removed
            // on every exit path.
            context.getLifecycle().removeObserver(observer)
        }
    }
}
