/*
 * Runs a suspending block synchronously on the caller's continuation interceptor. The block is
 * launched undispatched in GlobalScope so it starts on the current thread, and its result or
 * exception is stored in a CompletableDeferred. The thread then blocks in runBlocking until that
 * deferred completes.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.ContinuationInterceptor

internal class RunBlockingLambda(
    val `$block`: suspend CoroutineScope.() -> Any?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Throws if the scope's context has no interceptor.
        val interceptor = scope.coroutineContext[ContinuationInterceptor]!!
        val deferred = CompletableDeferred<Any?>()
        // Runs in the current thread until its first suspension.
        GlobalScope.launch(interceptor, CoroutineStart.UNDISPATCHED) {
            try {
                deferred.complete(`$block`(this))
            } catch (e: Throwable) {
                deferred.completeExceptionally(e)
            }
        }
        // An interruption is swallowed and the wait retried while incomplete; getCompleted then
        // returns the value or rethrows the stored exception.
        while (!deferred.isCompleted) {
            try {
                return runBlocking(interceptor) { deferred.await() }
            } catch (e: InterruptedException) {
            }
        }
        return deferred.getCompleted()
    }
}
