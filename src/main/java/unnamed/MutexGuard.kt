/*
 * Serialises suspending blocks. runInScope opens a child coroutine scope and runs the block while
 * holding the owner's mutex, so at most one block per guard runs at a time.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MutexGuard {
    val mutex = Mutex()
    val current = AtomicReference<Any?>(null)

    companion object {
        @JvmStatic
        suspend fun <R> runInScope(owner: MutexGuard, block: suspend () -> R): R =
            coroutineScope {
                owner.mutex.withLock { block() }
            }
    }
}
