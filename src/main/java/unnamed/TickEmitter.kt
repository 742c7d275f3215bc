package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Emits timestamp ticks on [eventsFlow] and runs the optional [callback].
 */
class TickEmitter {
    @Volatile var callback: (() -> Unit)? = null
    @Volatile var sink: NowPlayingSink? = null

    // svc: the playback service's hooks on its player (reset the playback, skip to the next track).
    @Volatile var onReset: (() -> Unit)? = null
    @Volatile var onSkip: (() -> Unit)? = null

    /**
     * No replay and eight buffered slots that drop the oldest, so tryEmit never fails or suspends;
     * late collectors miss earlier ticks.
     */
    val events = MutableSharedFlow<Long>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val eventsFlow: SharedFlow<Long> = events.asSharedFlow()

    /**
     * Push a tick with the current time right now, then run [callback] if set.
     */
    fun emitTick() {
        events.tryEmit(System.currentTimeMillis())
        callback?.invoke()
    }
}
