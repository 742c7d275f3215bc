package unnamed

// Not of the first commit: small parts of the playback service, written from their callers
// (DylaPlaybackService, SyncStatusRepository, RadioPlaylistLoader, PrefChangeListener).

import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.SessionCommand
import com.garmetix.playback.DylaPlaybackService

/** The queue of a media3 player as the YouTube Mix and the focus enrichment read it. */
class QueuePlayer(private val player: Player) {
    fun currentItem(): MediaItem? = player.currentMediaItem
    fun currentIndex(): Int = player.currentMediaItemIndex
    fun itemCount(): Int = player.mediaItemCount
    fun itemAt(index: Int): MediaItem = player.getMediaItemAt(index)

    /** Puts [items] in place of everything after the current item. */
    fun replaceAll(items: List<MediaItem>) = player.replaceMediaItems(currentIndex() + 1, itemCount(), items)
}

/** The track playing and the next two, by track id and content hash, for the focus enrichment. */
data class FocusState(val currentHash: Item3?, val upcomingHashes: List<Item3>)

/** 1: the focus enrichment ([target], a SyncStatusRepository) follows the queue and its current item. */
class PlayerListener(val kind: Byte, val target: Any) : Player.Listener {
    override fun onEvents(player: Player, events: Player.Events) {
        if (events.containsAny(Player.EVENT_TIMELINE_CHANGED, Player.EVENT_MEDIA_ITEM_TRANSITION)) {
            (target as SyncStatusRepository).updateState(QueuePlayer(player))
        }
    }
}

/** What the YouTube Mix publishes: 0 it loads songs like the current one, 1 it was turned off. */
class RadioUpdate(val kind: Byte)

/**
 * Tells every controller of the service's sessions (custom command, extras): 0 the YouTube Mix
 * ("dyla.radio", "on"), 1 the offline radio host's status line ("dyla.radio_host", "status").
 */
class ServiceEventCallback(val service: DylaPlaybackService, val kind: Byte) : (Any?) -> Unit {
    override fun invoke(event: Any?) {
        val extras = Bundle()
        val action = if (kind.toInt() == 0) {
            extras.putBoolean("on", (event as RadioUpdate).kind.toInt() == 0)
            "dyla.radio"
        } else {
            extras.putString("status", event as String?)
            "dyla.radio_host"
        }
        service.sessions.forEach { it.broadcastCustomCommand(SessionCommand(action, Bundle.EMPTY), extras) }
    }
}
