/*
 * Hands out Store2 sessions over a database that SpaceProvider opens lazily under the key, reusing
 * any Store2 already in the coroutine context so nested calls share one session.
 */
package unnamed

import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

class LazySessionProvider(
    private val provider: SpaceProvider,
    private val key: String,
    private val block: suspend (Store2) -> Any?
) : IdProvider {

    // Opened on first use
    private val lazySession = lazy { provider.openDatabase(key) }

    override fun close() {
        // Checking isInitialized first avoids opening the database only to close it when no
        // session was ever requested.
        if (lazySession.isInitialized()) {
            lazySession.value.close()
        }
    }

    override suspend fun <T> withSession(flag: Boolean, function: suspend (Store2) -> T): T {
        // Check if already in a session context
        val current = coroutineContext[DbSessionCt.Key]?.client
        if (current != null) {
            return function(current)
        }

        val store = Store2(block, lazySession.value)
        val context = DbSessionCt(store)

        return withContext(context) {
            function(store)
        }
    }
}
