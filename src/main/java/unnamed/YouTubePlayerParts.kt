package unnamed

import kotlinx.coroutines.runBlocking

/** How a YouTubeAudioPlayer load ended: playing, or failed with [reason]. */
sealed class PlayResult
object PlaySuccess : PlayResult()
class PlayFailure(val reason: String) : PlayResult()

/** The video YouTubeAudioPlayer plays: its cache entry and the engine stream reading it. */
class YouTubeSession(
    val id: String,
    val itag: String,
    val entry: AudioSink,
    val source: AudioSource,
    val listener: () -> Unit,
)

/** A seek waiting for the url thread; [onReady] hears true once done, false when dropped. */
class PendingSeek(val positionMs: Long, val generation: Int, val onReady: (Any?) -> Any?)

/** Tells a dropped seek's caller that it did not happen. */
class SeekNotifier(private val seek: PendingSeek, private val kind: Byte) : Runnable {
    override fun run() {
        seek.onReady(false)
    }
}

/** Runs the newest pending seek of [player] on deck 0, if it still belongs to the playing video. */
class SeekTask(private val kind: Byte, private val player: YouTubeAudioPlayer) : Runnable {
    override fun run() {
        val seek = player.pendingSeek.getAndSet(null) as PendingSeek? ?: return
        val session = player.session
        var done = false
        if (session != null && seek.generation == player.generation) {
            session.source.interrupt(false)
            val rate = player.engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
            done = player.engine.deckSeek(0, seek.positionMs.coerceAtLeast(0L) * rate / 1000L)
        }
        player.handler.post { seek.onReady(done) }
    }
}

/**
 * Follows the download of the playing video: hands the engine stream the byte ranges cached so
 * far and the length, and fails the stream with the download's error.
 */
class SourceEventListener(
    private val source: AudioSource,
    private val player: YouTubeAudioPlayer,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        val session = player.session
        // A listener of a session already stopped has nothing to feed.
        if (session == null || session.source !== source) return
        val progress = session.entry.progress.value
        if (progress.totalBytes > 0L) source.setLength(progress.totalBytes)
        for (range in session.entry.editor.ranges.value.toList()) source.addRange(range.first, range.last)
        val failure = progress.failureMessage
        if (failure != null) {
            player.errorMessage = failure
            source.abort()
        }
    }
}

/** YouTube look-ups YouTubeAudioPlayer runs on its own threads. */
object YouTubeLookups {
    @JvmStatic
    fun resolve(resolver: YouTubeResolver, videoId: String, itag: String?): FormatInfo? =
        runBlocking { resolver.resolveStream(videoId, itag) }
}

/** Hands a load's outcome to its callback, unless a newer play or a stop came in between. */
class PlaybackMessage(
    private val token: Int,
    private val player: YouTubeAudioPlayer,
    private val outcome: PlayResult,
    private val callback: (Any?) -> Any?,
) : Runnable {
    override fun run() {
        if (token != player.generation) return
        player.loading = false
        player.prepared = outcome is PlaySuccess
        callback(outcome)
    }
}
