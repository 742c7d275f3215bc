package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs operations one at a time, or tells them whether the lock could be taken without waiting.
 */
class ExclusiveRunner2(s: String) {
  
  val mutex = Mutex()
  val counter = AtomicBox(6.toByte())
  val events = flow(EventsProducer(2, null))
  
  val count: Int? get() = (counter.value as AtomicInteger).get()
  
  suspend fun withLock(c: suspend () -> Any?): Any? = mutex.withLock { c() }
  
  /**
   * Tries the lock without waiting, runs [d] with the result and unlocks afterwards if it was taken.
   */
  suspend fun withTryLock(d: suspend (locked: Boolean) -> Any?): Any? {
    // tryLock never suspends; d gets false when another caller holds the mutex and then runs
    // without it.
    val locked = mutex.tryLock()
    try {
      return d(locked)
    } finally {
      // Only a lock taken by this call is released, even when d throws.
      if (locked) mutex.unlock()
    }
  }
}
