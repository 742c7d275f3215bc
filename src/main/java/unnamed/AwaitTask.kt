/*
 * Suspends until the deferred finishes, returning its result or rethrowing its failure.
 */
package unnamed

import kotlinx.coroutines.Deferred

internal suspend fun awaitTask(deferred: Deferred<Any?>): Any? {
    return deferred.await()
}
