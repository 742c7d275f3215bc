/*
 * Dials a peer repeatedly until a link comes up or two minutes pass. Under connectLock it first
 * starts an incoming link if the peer is still awaited, then dials on the IO dispatcher every four
 * seconds. A link is handed to connect under the lock; otherwise a Loading state becomes Failed.
 */
package unnamed

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun LinkSessionManager.relayDialRetry(
    peer: ActionCallbacks,
    address: String,
) {
    val timeout  = 120.seconds
    val interval = 4.seconds
    // Wall-clock deadline, checked only between attempts, so a slow dial can run past it.
    val deadline = System.currentTimeMillis() + timeout.inWholeMilliseconds
    var attempt  = 0
    DebugLog.log('I', "also waiting on dyla-api's relay", null)
    connectLock.withLock {
        if (isAwaitingLink(peer)) {
            startIncomingLink(peer, address)
        }
    }
    // Keep dialing until a link comes up or the deadline passes
    var link: CoLink? = null
    while (currentCoroutineContext().isActive && System.currentTimeMillis() < deadline) {
        attempt++
        link = runCatching {
            withContext(Dispatchers.IO) {
                dialer.dial(peer)
            }
        }
            .onFailure { fx ->
                DebugLog.log('W', "dial $attempt to ${peer.address} failed", fx)
            }
            .getOrNull()
        if (link != null) break
        delay(interval.inWholeMilliseconds)
    }
    if (link != null) {
        connectLock.withLock { connect(peer, link!!, true) }
        return
    }
    connectLock.withLock {
        // Only a Loading state is replaced, so a state that has moved on is kept.
        if (state.value is ConnectionState.Loading) {
            DebugLog.log('I', "${peer.address} didn't answer in ${timeout.inWholeSeconds} s", null)
            state.value = ConnectionState.Failed(peer, "${peer.address} didn't answer")
        }
    }
}
