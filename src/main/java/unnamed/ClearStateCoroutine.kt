/*
 * Resets or stops a LinkSessionManager, changing session state only while holding sessionMutex.
 */
package unnamed

import kotlinx.coroutines.sync.withLock
import unnamed.EndedState as Failed
import unnamed.SessionIdle as IdleState

suspend fun LinkSessionManager.clearState() {
    sessionMutex.withLock {
        incomingLink?.let { decline(it) }
        incomingLink = null
        sessionState.value = IdleState
    }
}

suspend fun LinkSessionManager.stopIfIdle() {
    sessionMutex.withLock {
        // Returns without stopping unless the state is idle or ended; the loop and endpoint are
        // stopped after the lock is released.
        if (sessionState.value !is IdleState && sessionState.value !is Failed) {
            return
        }
    }
    loopJob?.cancel()
    loopJob = null
    node.stopEndpoint()
}
