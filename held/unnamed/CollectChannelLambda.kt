package unnamed

import kotlin.jvm.internal.Ref

/**
 * Passes each [ContentState] held in [stateRef] to the handler and receives the next state from
 * [ChannelHost.channel], until the state is a [TerminalStateDone] or [TerminalStateError].
 */
class CollectChannelLambda(
    val stateRef: Ref.ObjectRef<Any?>,
    val host: ChannelHost,
) : suspend ((ContentState) -> Unit) -> Unit {
    override suspend fun invoke(handler: (ContentState) -> Unit) {
        while (true) {
            val current = stateRef.element
            // The terminal check runs before the handler, so terminal states never reach it. An
            // initial content state is handled before the first receive.
            if (current is TerminalStateDone || current is TerminalStateError) break
            if (current is ContentState) handler(current)
            stateRef.element = host.channel?.receive()
        }
    }
}
