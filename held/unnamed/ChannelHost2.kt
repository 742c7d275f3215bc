/*
 * Bundles a scope, handler, unbounded channel and buffer, and hooks a completion callback built
 * from w, this host and xs onto the scope's Job.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel

class ChannelHost2(
    @JvmField val scope: CoroutineScope,
    w: w4,
    xs: xs0,
    @JvmField val handler: pb,
) {
    @JvmField val channel: Channel<Any?> = Channel(Channel.UNLIMITED)
    @JvmField val buffer = eb3(6.toByte())

    /**
     * No callback is registered when the scope's context has no Job.
     */
    init {
        @Suppress("UNCHECKED_CAST")
        scope.coroutineContext[Job]?.invokeOnCompletion(pe(w, this, xs, 7.toByte()) as (Throwable?) -> Unit)
    }
}
