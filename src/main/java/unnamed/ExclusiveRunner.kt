/*
 * Runs one label at a time under a mutex and publishes the pending continuation in state until it
 * is resumed or cancelled.
 */
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import androidx.compose.material3.SnackbarResult as DismissReason
import unnamed.ComposeStates as StateFactory

class ExclusiveRunner {
  val mutex = Mutex()
  val state = StateFactory.newState<DismissibleContinuation?>(null)

  suspend fun runExclusive(label: Label) {
    mutex.withLock {
      try {
        suspendCancellableCoroutine<DismissReason> { cont ->
          state.value = DismissibleContinuation(label, cont)
        }
      } finally {
        // Cleared in finally, so a resumed or cancelled wait does not leave a stale continuation
        // visible.
        state.value = null
      }
    }
  }
}
