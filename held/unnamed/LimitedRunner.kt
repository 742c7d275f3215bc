/*
 * Runs a task through runInterruptible while holding one permit of the shared semaphore, so
 * concurrent runs are capped by its permit count.
 */
package unnamed

import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore

class LimitedRunner(
    val provider: Provider,
    val factory: Options2,
    val semaphore: Semaphore,
    val listener: Listener3,
) : ImageLoader {

    override suspend fun runLimited(): DecodeResult? {
        semaphore.acquire()
        try {
            val task = TaskDispatcher(5, this)
            return runInterruptible(block = task) as DecodeResult?
        } finally {
            semaphore.release()
        }
    }
}
