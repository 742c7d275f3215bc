/*
 * Connects to a peer by two paths: a relay session built from the knock token, and a direct dial
 * run on the IO dispatcher. The relay is either handed to a dial still in progress or run on its
 * own in the manager's scope. If the direct dial fails and there is no relay, the session ends
 * with a message. Otherwise the direct link goes to onDialed.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActionCallbacks as ChatContact

// Reaches a peer: a relay session is set up when a knock token is given, and a direct dial is
// tried on the IO dispatcher.
internal suspend fun LinkSessionManager.dialPeerLambda(peer: ChatContact, knockToken: String?) {
    startLoop()
    val h = node

    // If building the relay throws, runCatching turns it into null, so only the direct dial is
    // tried.
    val link = if (knockToken != null) runCatching {
        LegacyFileRelaySession(http, peer, h.publicKey(), knockToken, api)
    }.getOrNull() else null

    if (link != null) {
        sessionMutex.lock()
        try {
            // The relay is offered only while this peer is still being dialed; otherwise it runs
            // on its own.
            if (isDialing(peer)) offer(link, false) else scope.launch { link.run() }
        } finally {
            sessionMutex.unlock()
        }
    }

    val result = runCatching {
        withContext(Dispatchers.IO) { NodeDialRoutine(h, peer, null).invoke(this) as CoLink }
    }

    result.exceptionOrNull()?.let {
        DebugLog.log('W', "dial to ${peer.name} failed" + if (link != null) "; the relay is still trying" else "", it)
    }
    val direct = result.getOrNull()

    if (direct == null) {
        if (link == null) {
            DebugLog.log('W', "couldn't reach ${peer.name}: no direct link, and ${if (knockToken == null) "no knock to meet on" else "no relay"}", null)
            sessionMutex.lock()
            try {
                // Rechecked under the lock so that EndedState is set only while this peer is still
                // being dialed.
                if (isDialing(peer)) {
                    sessionState.value = EndedState(peer, "Couldn't reach " + peer.name)
                }
            } finally {
                sessionMutex.unlock()
            }
        }
        // When a relay exists, a failed direct dial returns here with no state change and the
        // relay keeps trying.
        return
    }

    // Serialized with the relay hand-off above through [connectLock].
    sessionMutex.lock()
    try {
        onDialed(peer, direct, false)
    } finally {
        sessionMutex.unlock()
    }
}
