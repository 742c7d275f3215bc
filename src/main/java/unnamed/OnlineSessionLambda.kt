package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Coroutine body run in the caller's scope. [kind] 0 refreshes the peers every 15 s while
 *  the scope is active; any other value goes online and then handles the endpoint events. */
class OnlineSessionLambda(
    private val kind: Byte,
    private val service: LinkSessionManager
) {
    suspend fun invoke(scope: CoroutineScope) {
        if (kind.toInt() == 0) {
            presenceLoop(scope)
        } else {
            goOnline()
        }
    }

    private suspend fun presenceLoop(scope: CoroutineScope) {
        while (scope.isActive) {
            if (service.friends.value.isNotEmpty()) {
                // A failed refresh is swallowed so the loop keeps running. The next attempt comes
                // after the 15 s delay.
                runCatching { service.sync() }
            }
            delay(15000L)
        }
    }

    private suspend fun goOnline() {
        val start = runCatching { service.node.startEndpoint() }
        start.onSuccess {
            val id = DebugLog.shortenTag(it)
            val home = (service.node.state.value as? HostState.Running)?.relayUrl
                ?.let { url -> "home relay $url" } ?: "no home relay yet"
            DebugLog.log('I', "online as $id, $home", null)
        }
        start.onFailure {
            DebugLog.log('W', "could not go online", it)
            // On failure, the function returns before collecting events, so events are handled
            // only after the endpoint has started.
            return
        }
        service.node.events.collect { event -> service.onIncoming(event as CoLink) }
    }
}
