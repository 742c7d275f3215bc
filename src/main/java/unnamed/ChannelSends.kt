package unnamed

import kotlinx.coroutines.channels.SendChannel

/** SendChannel calls for Java callers, whose Kotlin JVM names are mangled (members as their callers use them). */
object ChannelSends {
    /** SendChannel.trySend: never suspends; the element is dropped when the channel is full or closed. */
    @JvmStatic
    fun trySend(channel: SendChannel<Any?>, element: Any?) {
        channel.trySend(element)
    }
}
