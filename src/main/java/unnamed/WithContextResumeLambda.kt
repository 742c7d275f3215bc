/*
 * Runs a suspending block in a context built from the calling scope's interceptor plus a Room
 * transaction element. It then passes the block's result to a waiting cancellable continuation.
 * While the block runs, the database's transaction context is also bound as a thread context
 * element.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.room.RoomDatabase as AppDatabase
import androidx.room.TransactionElement as ContinuationInterceptorWrapper
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.withContext

class WithContextResumeLambda(
    val owner: AppDatabase,
    val continuation: CancellableContinuation<Any?>,
    val block: suspend CoroutineScope.() -> Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope must carry a ContinuationInterceptor, or the !! throws.
        val interceptor = scope.coroutineContext[ContinuationInterceptor]!!
        val borrowedInterceptor = ContinuationInterceptorWrapper(interceptor)
        // The same interceptor stays in place, and the wrapper element is added under its own key.
        val context = interceptor + borrowedInterceptor
        // While block runs, suspendingTransactionContext holds this combined context on whichever
        // thread executes it.
        val threadContextElement = owner.suspendingTransactionContext.asContextElement(context)

        val result = withContext(context + threadContextElement, block)

        // Resumption happens only after withContext has returned the block's value.
        continuation.resumeWith(Result.success(result))
    }
}
