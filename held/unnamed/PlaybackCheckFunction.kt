/*
 * Kind 0 returns true only when the connection state is a ConnectedState that is not leading; any
 * other kind returns autoDj.isActive().
 */
package unnamed

import com.garmetix.playback.DylaPlaybackService

class PlaybackCheckFunction(
    private val service: DylaPlaybackService,
    private val kind: Byte
) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (kind) {
            0.toByte() -> {
                val state = service.coordinator.connectionState.value as? ConnectedState
                state != null && !state.isLeading()
            }
            else -> service.autoDj.isActive()
        }
    }
}
