/*
 * Suspends on a ListenableFuture for a worker. An already-completed future is read inline,
 * retrying get across interrupts. Otherwise a listener on a direct executor resumes the coroutine,
 * and cancellation hands owner and future to FutureCancelHandler.
 */
package unnamed

import java.util.concurrent.ExecutionException
import kotlinx.coroutines.suspendCancellableCoroutine
import androidx.work.DirectExecutor as InlineExecutor
import androidx.work.ListenableWorker as CancellationOwner
import androidx.work.Logger as LogManager
import com.google.common.util.concurrent.ListenableFuture as Client

val TAG = LogManager.tagWithPrefix("WorkerWrapper")

suspend fun <T> Client<T>.awaitFuture(owner: CancellationOwner): T {
    try {
        // Fast path: if the future has already completed, resume inline.
        if (isDone) {
            var interrupted = false
            try {
                // get on a done future does not block, so the loop ends on the first call that is
                // not interrupted.
                while (true) {
                    try {
                        return get()
                    } catch (e: InterruptedException) {
                        interrupted = true
                    }
                }
            } finally {
                // Restores the interrupt flag swallowed by the loop.
                if (interrupted) Thread.currentThread().interrupt()
            }
        }
    } catch (e: ExecutionException) {
        // Rethrows the future's own failure rather than the wrapper; only the fast path is
        // covered.
        throw e.cause!!
    }
    return suspendCancellableCoroutine { cont ->
        val listener = FutureResumeListener(this, cont)
        addListener(listener, InlineExecutor.INSTANCE)
        // On cancellation, hand the owner and the future to the cancellation handler.
        cont.invokeOnCancellation(FutureCancelHandler(owner, this, 6))
    }
}
