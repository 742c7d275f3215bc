/*
 * Closing sends one Unit into a rendezvous channel with trySend, which does not suspend. The send
 * succeeds only if a receiver is already waiting, and the returned result is ignored.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import java.io.Closeable as ClosableResource
import kotlinx.coroutines.CoroutineScope as CloseableCoroutineScope

class ChannelCloser(val scope: CloseableCoroutineScope) : ClosableResource {
    val signal: Channel<Unit> = Channel()
    override fun close() {
        signal.trySend(Unit)
    }
}
