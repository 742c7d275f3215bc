/*
 * Reacts to each SessionState event by syncing the session's active state, then handing its first
 * available item to the executor when active or clearing the pending job when inactive.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Mirrors incoming state events onto the session: updates its active flag,
// starts or stops it, and clears the pending job once it becomes inactive.
class SessionStateObserver(
    private val session: Stream,
    private val keepAlive: Boolean,
    private val starter: Starter,
    private val callbacks: SelectedItem,
    private val resolver: ImeOptions,
    private val logger: Logger,
    private val pendingJob: FlagHolder,
    private val scope: CoroutineScope,
    private val executor: TaskList
) : (SessionState) -> Unit {
    override fun invoke(event: SessionState) {
        val s = session

        when (s.isActive) {
            // An event whose flag equals the session's current isActive, such as true then true,
            // returns early, so nothing below runs without a change.
            event.isActive -> return
        }

        s.activeState.value = event.isActive
        when {
            // Starts only when active with keepAlive set; every other case stops the session.
            s.isActive && keepAlive -> BorderModifiers.startSession(starter, s, callbacks, resolver, logger)
            else -> BorderModifiers.stopSession(s)
        }

        when {
            event.isActive -> {
                val available = s.firstAvailable
                if (available != null) {
                    // Runs on scope, so invoke returns before onAvailable finishes.
                    scope.launch {
                        executor.onAvailable(callbacks, s, available, logger)
                    }
                }
            }
        }

        when {
            event.isActive -> Unit
            else -> pendingJob.set(null)
        }
    }
}
