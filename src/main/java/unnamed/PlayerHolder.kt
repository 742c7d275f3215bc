package unnamed

import android.content.ComponentName
import android.content.Context
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The screens' connection to the playback service's media session: the [controller] once
 * connected, and what it is playing ([nowPlayingFlow]).
 */
class PlayerHolder(private val context: Context) {
    @Volatile var controller: MediaController? = null
        private set
    private val nowPlaying = MutableStateFlow(NowPlaying.EMPTY)
    val nowPlayingFlow: StateFlow<NowPlaying> get() = nowPlaying

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) = publish(player)
    }

    init {
        runCatching { connect() }
    }

    /** Binds to the playback service; [controller] is set once the session accepts. */
    fun connect() {
        if (controller != null) return
        val token = SessionToken(context, ComponentName(context, "com.garmetix.playback.DylaPlaybackService"))
        val future = MediaController.Builder(context, token).buildAsync()
        future.addListener({
            val c = runCatching { future.get() }.getOrNull() ?: return@addListener
            c.addListener(listener)
            controller = c
            publish(c)
        }, ContextCompat.getMainExecutor(context))
    }

    fun release() {
        controller?.run { removeListener(listener); release() }
        controller = null
        nowPlaying.value = NowPlaying.EMPTY
    }

    private fun publish(player: Player) {
        val item = player.currentMediaItem
        val meta: MediaMetadata = player.mediaMetadata
        nowPlaying.value = if (item == null) NowPlaying.EMPTY else NowPlaying(
            item.mediaId.toLongOrNull(), meta.title?.toString().orEmpty(), meta.artist?.toString().orEmpty(),
            player.isPlaying, player.currentPosition, player.duration.coerceAtLeast(0L), meta.artworkUri?.toString(),
            null, player.playbackState == Player.STATE_BUFFERING, player.playbackParameters.speed,
            player.playerError?.message, item.mediaId,
        )
    }
}
