package unnamed

// Not of the first commit: the two callbacks of the first commit's FutureAwaiter (WorkManager's wait
// on a worker's future), written from its calls.

import androidx.work.ListenableWorker
import androidx.work.impl.WorkerStoppedException
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Uninterruptibles
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Runs when [future] completes: hands its value, failure or cancellation on to [continuation]. */
class FutureResumeListener<T>(
    private val future: ListenableFuture<T>,
    private val continuation: CancellableContinuation<T>,
) : Runnable {
    override fun run() {
        if (future.isCancelled) {
            continuation.cancel()
            return
        }
        try {
            continuation.resume(Uninterruptibles.getUninterruptibly(future))
        } catch (e: ExecutionException) {
            continuation.resumeWithException(e.cause!!)
        }
    }
}

/** Runs when the wait is cancelled: a stopped worker learns why, and [future] is cancelled. */
class FutureCancelHandler(
    private val worker: ListenableWorker,
    private val future: ListenableFuture<*>,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause is WorkerStoppedException) worker.stop(cause.reason)
        future.cancel(false)
    }
}
