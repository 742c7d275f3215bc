/*
 * Builds suspend blocks for three controllers: voice-message playback, starting two feed
 * followers, and resolving a direct stream. toggle drives a single MediaPlayer held in player and
 * publishes its state through _snapshot, which the pause, start and failure paths all rewrite.
 * resolveDirectWithRetry runs resolveDirect at most twice and returns null when no attempt
 * succeeds.
 */
package unnamed

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Pauses or resumes when id matches the loaded message; any other id replaces the player with a
 * new one for file.
 */
internal fun AudioPlayer.toggle(id: String, file: File): suspend CoroutineScope.() -> Unit = {
    val s = _snapshot.value
    if (s.id == id && player != null) {
        if (s.playing) {
            player?.let {
                runCatching { it.pause() }
                pauseJob?.cancel()
                calm(1f)
                // The stored position is read from the player right after pause, so a later resume
                // can report where it stopped.
                _snapshot.update { cur ->
                    cur.copy(playing = false, positionMs = it.currentPosition.toLong())
                }
            }
        } else {
            play()
        }
    } else {
        // Stopping first releases any previous message, so at most one MediaPlayer is held.
        stop()
        val mp = MediaPlayer()
        runCatching {
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            mp.setDataSource(file.path)
            // prepare is synchronous, so duration is valid afterwards; it is clamped because
            // MediaPlayer reports -1 when no duration is known.
            mp.prepare()
            mp.setOnCompletionListener(PlaybackCompletionListener(this@toggle))
            player = mp
            // The snapshot is published with playing false before play() runs, and speed carries
            // over from the previous snapshot.
            _snapshot.value = Playing(
                id = id,
                playing = false,
                positionMs = 0L,
                durationMs = mp.duration.toLong().coerceAtLeast(0L),
                speed = s.speed,
            )
            play()
        }.onFailure {
            // Any setup failure releases the new player and resets the snapshot, keeping only
            // speed.
            DebugLog.log('W', "couldn't play a voice message", it)
            mp.release()
            player = null
            _snapshot.value = Playing(speed = s.speed)
        }
    }
}

internal fun PlaybackSession.startFollowing(
    primary: PrimaryFeed,
    secondary: SecondaryFeed,
): suspend CoroutineScope.() -> Unit = {
    // both start undispatched, so each runs up to its first suspension before this returns
    launch(start = CoroutineStart.UNDISPATCHED, block = followPrimary(primary))
    launch(start = CoroutineStart.UNDISPATCHED, block = followSecondary(secondary))
}

/**
 * The first non-null attempt wins. CancellationException is rethrown so cancelling the scope stops
 * the loop instead of being logged as a failed try.
 */
internal fun ResolveController.resolveDirectWithRetry(
    id: String,
    variant: String,
): suspend CoroutineScope.() -> ResolvedStream? = {
    (1..2).firstNotNullOfOrNull { attempt ->
        runCatching { resolveDirect(id, variant) }
            .onFailure { error -> if (error is CancellationException) throw error; Log.w("DylaYouTube", "$id: direct resolve failed (try $attempt): ${error.message}") }
            .getOrNull()
    }
}
