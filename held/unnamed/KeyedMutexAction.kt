package unnamed

import kotlinx.coroutines.sync.withLock

class KeyedMutexAction(
    private val controller: Controller
) {
    suspend operator fun invoke(key: String, value: Int) {
        // The same key always maps to the same lock, so work for one key runs one at a time
        val mutexes = controller.mutexes
        // Masking the sign bit keeps the index non-negative when hashCode is negative.
        val mutex = mutexes[(key.hashCode() and 0x7fffffff) % mutexes.size]
        mutex.withLock { controller.update(key, value) }
    }
}
