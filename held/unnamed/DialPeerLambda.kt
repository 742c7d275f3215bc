package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Reaches a peer: a relay session is set up when a knock token is given, and a direct dial is
// tried on the IO dispatcher.
internal suspend fun LinkSessionManager.dialPeerLambda(peer: ChatContact, knockToken: String?) {
    startPresence()
    val h = friendRepository

    // Relay setup errors yield no relay, so the direct dial still runs.
    val link = if (knockToken != null) runCatching {
        RelaySession(httpClient, peer, h.publicKey(), knockToken, apiClient)
    }.getOrNull() else null

    if (link != null) {
        connectLock.lock()
        try {
            // An existing connection gets the relay offered; otherwise it runs in its own
            // coroutine.
            if (isConnectedTo(peer)) offerIncoming(link, false) else scope.launch { link.run() }
        } finally {
            connectLock.unlock()
        }
    }

    val result = runCatching {
        withContext(Dispatchers.IO) { h.dial(peer) }
    }

    // Dial errors are logged, not rethrown.
    result.exceptionOrNull()?.let {
        DebugLog.log('W', "dial to ${peer.name} failed" + if (link != null) "; the relay is still trying" else "", it)
    }
    val direct = result.getOrNull()

    // With a relay running, a failed direct dial returns without reporting an error.
    if (direct == null) {
        if (link == null) {
            DebugLog.log('W', "couldn't reach ${peer.name}: no direct link, and ${if (knockToken == null) "no knock to meet on" else "no relay"}", null)
            connectLock.lock()
            try {
                if (isConnectedTo(peer)) {
                    lastError.value = PeerUnreachable(peer, "Couldn't reach " + peer.name)
                }
            } finally {
                connectLock.unlock()
            }
        }
        return
    }

    // Serialized with the relay hand-off above through [connectLock].
    connectLock.lock()
    try {
        connect(peer, direct, initiator = false)
    } finally {
        connectLock.unlock()
    }
}
