/*
 * When run in a coroutine, applies one seek action for the fixed timeUs to the controller's
 * seekState, with the kind chosen at construction deciding which action.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ChannelSendLambda(
    private val controller: PlaybackController,
    private val timeUs: Long,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            // Kind 0 reports the time as user input with no second value; kind 1 seeks with true,
            // and any other kind seeks with false.
            0 -> controller.seekState.mutate(InputSource.UserInput, InputEvent(timeUs, null))
            1 -> controller.seekState.seekTo(timeUs, true)
            else -> controller.seekState.seekTo(timeUs, false)
        }
    }
}
