/*
 * Suspending lookup that returns repository.cache's cached file for key when kind is 0, and the
 * cached bytes for any other kind.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class SuspendAction(
    private val kind: Byte,
    private val repository: CacheRepository,
    private val key: String,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0.toByte() -> return repository.cache.getCachedFile(key)
            else -> return repository.cache.getCachedBytes(key)
        }
    }
}
