/*
 * Suspends until the held deferred completes, then returns its value, or rethrows if it completed
 * exceptionally.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

class AwaitLambda(
    val deferred: CompletableDeferred<Any?>,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return deferred.await()
    }
}
