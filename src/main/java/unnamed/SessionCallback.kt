package unnamed

import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The playback session's callback (kind 28 of the service): items a controller adds by library
 * track id get their file from the track table, a media button that resumes playback gets the
 * saved queue back, and the app's own commands ([AUTO_DJ], [STEMS], [UNPLUGGED]) start or stop
 * Auto-DJ, the stem split and Unplugged on the track playing.
 */
class SessionCallback(private val kind: Byte, private val player: PlaylistPlayer) : MediaSession.Callback {

    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
    ): ListenableFuture<MutableList<MediaItem>> {
        val tracks = player.metadataSource
        val resolved = mediaItems.map { item ->
            val id = item.mediaId.toLongOrNull()
            if (item.localConfiguration != null || id == null || tracks == null) {
                item
            } else {
                runBlocking { tracks.findById(id) }?.let { TrackConversions.toMediaEntry(it) } ?: item
            }
        }
        return Futures.immediateFuture(resolved.toMutableList())
    }

    override fun onPlaybackResumption(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        isForPlayback: Boolean,
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        val saved = player.fetchPlaylist()
            ?: return Futures.immediateFailedFuture(UnsupportedOperationException("No saved queue"))
        return Futures.immediateFuture(MediaSession.MediaItemsWithStartPosition(saved.items, saved.index, saved.positionMs))
    }

    override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
        val commands = MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
        for (action in listOf(AUTO_DJ, STEMS, UNPLUGGED)) commands.add(SessionCommand(action, Bundle.EMPTY))
        return MediaSession.ConnectionResult.AcceptedResultBuilder(session).setAvailableSessionCommands(commands.build()).build()
    }

    /**
     * "on" (false turns the mode off); [UNPLUGGED] takes the ensemble's ordinal as "ensemble" and answers once its task
     * is over. A library track is needed.
     */
    override fun onCustomCommand(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle,
    ): ListenableFuture<SessionResult> {
        val on = args.getBoolean("on", true)
        val item = player.items.getOrNull(player.currentIndex)?.mediaItem
        val id = item?.mediaId?.toLongOrNull()
        val path = item?.localConfiguration?.uri?.path
        val title = item?.mediaMetadata?.title?.toString().orEmpty()
        val done = when (customCommand.customAction) {
            AUTO_DJ -> if (!on) player.shuffleController.stop().let { true } else id != null && run {
                // Auto-DJ mixes on from the track playing; repeat-one would hold it on that track.
                if (player.repeatMode == 1) player.setRepeatMode(0)
                player.scope.launch { player.shuffleController.start(id) }
                true
            }
            STEMS -> if (!on) player.stateHolder.reset(true).let { true } else path != null && run {
                player.scope.launch { player.stateHolder.splitTrack(item.mediaId, title, File(path)) }
                true
            }
            UNPLUGGED -> {
                val unplugged = player.fadeController
                if (unplugged == null) false
                else if (!on) unplugged.stop(true).let { true }
                else if (path == null) false
                else {
                    val ensemble = EnsembleType.entries.getOrElse(args.getInt("ensemble")) { EnsembleType.GUITAR }
                    val key = "track|${item.mediaId}"
                    val artist = item.mediaMetadata.artist?.toString().orEmpty()
                    val durationMs = player.duration
                    unplugged.startTask(title, RenderingStep.Arranging) { gen ->
                        if (!unplugged.loadCached(gen, key, ensemble, path, item.mediaId, title)) {
                            unplugged.renderSong(gen, path, item.mediaId, key, ensemble, title, artist, durationMs, File(path).parentFile ?: File(path))
                        }
                    }
                    // The result comes once the task is over: the rendering plays, or its failure's message goes back ("message").
                    val result = SettableFuture.create<SessionResult>()
                    player.scope.launch {
                        val failed = unplugged.publicState.first { it !is Rendering } as? Failed
                        result.set(if (failed == null) SessionResult(SessionResult.RESULT_SUCCESS) else SessionResult(SessionResult.RESULT_ERROR_UNKNOWN, Bundle().apply { putString("message", failed.message) }))
                    }
                    return result
                }
            }
            else -> return super.onCustomCommand(session, controller, customCommand, args)
        }
        return Futures.immediateFuture(SessionResult(if (done) SessionResult.RESULT_SUCCESS else SessionResult.RESULT_ERROR_BAD_VALUE))
    }

    companion object {
        const val AUTO_DJ = "dyla.autodj"
        const val STEMS = "dyla.stems"
        const val UNPLUGGED = "dyla.unplugged"
    }
}
