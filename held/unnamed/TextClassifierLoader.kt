/*
 * Gets a text classifier while holding the outer object's mutex. It reuses the cached classifier
 * unless that is null or destroyed, and otherwise loads one within 300 ms. It then releases the
 * lock and runs block within 200 ms, returning null on a timeout.
 */
package unnamed

import android.view.textclassifier.TextClassifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.milliseconds

class TextClassifierLoader(
    val outer: CachedTextClassifier,
    val block: suspend (TextClassifier?) -> Any?
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val mutex = outer.mutex
        mutex.lock(null)

        val classifier = try {
            val cached = outer.classifier
            if (cached != null && !cached.isDestroyed) {
                cached
            } else {
                withTimeoutOrNull(300L.milliseconds, CoroutineTasks(4, outer, null)) as TextClassifier?
            }
        } catch (error: Throwable) {
            // Unlocks before rethrowing, so a failed or cancelled load does not leave the mutex
            // held.
            mutex.unlock(null)
            throw error
        }

        mutex.unlock(null)
        return withTimeoutOrNull(200L.milliseconds) { block(classifier) }
    }
}
