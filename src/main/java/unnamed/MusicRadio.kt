package unnamed

// Not of the first commit: written from the calls of DylaPlaybackService, RadioPlaylistLoader and
// PrefChangeListener.

import android.content.Context
import android.content.SharedPreferences
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The YouTube Mix: while it is on ("dyla_youtube_radio", "on", on when absent) and a YouTube song
 * plays with nothing queued after it, songs like it ([RadioPlaylistLoader]) fill the queue after it.
 */
class MusicRadio(
    private val player: PlaylistPlayer,
    val fetcher: SongFetcher,
    context: Context,
    private val events: (Any?) -> Unit,
) {
    val playback = QueuePlayer(player)
    val store = playback
    val prefs: SharedPreferences = context.getSharedPreferences("dyla_youtube_radio", Context.MODE_PRIVATE)

    /** Video ids the mix queued already; none comes twice. */
    val recent = LinkedHashSet<String>()
    var job: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val prefListener = PrefChangeListener(2.toByte(), this)
    private val listener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val seed = mediaItem?.mediaId?.takeIf { it.startsWith("yt:") }?.removePrefix("yt:") ?: return
            if (prefs.getBoolean("on", true) && !isActive() && !isPlaying()) startRadio(seed)
        }
    }

    fun isActive(): Boolean = job?.isActive == true

    /** Something is queued after the current song already. */
    fun isPlaying(): Boolean = playback.currentIndex() + 1 < playback.itemCount()

    fun startRadio(seed: String) {
        job?.cancel()
        publish(RadioUpdate(0.toByte()))
        job = scope.launch { RadioPlaylistLoader(this@MusicRadio, seed).load() }
    }

    fun publish(update: RadioUpdate) {
        events(update)
    }

    fun start() {
        prefs.registerOnSharedPreferenceChangeListener(prefListener)
        player.addListener(listener)
    }

    fun stop() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener)
        player.removeListener(listener)
        scope.cancel()
    }
}
