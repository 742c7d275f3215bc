/*
 * Runs one of two steps of loading a video's audio, chosen by kind. Step 0 resolves the stream
 * format into a Result. If token still equals outer.generation, it queues step 1 on
 * outer.urlExecutor, carrying that Result. Step 1 turns the Result into an outcome, taken from
 * openAndPlay or built as a PlayFailure, and posts it through outer.handler.
 */
package unnamed

import androidx.media3.common.MediaItem

class VideoLoadRunnable(
    private val kind: Byte,
    private val outer: YouTubeAudioPlayer,
    private val token: Int,
    private val videoId: String,
    private val item: MediaItem?,
    private val fetched: Result<FormatInfo>?,
    private val startPositionMs: Long,
    private val sampleRate: Int,
    private val channelCount: Int,
    private val callback: (Any?) -> Any?,
) : Runnable {
    override fun run() {
        if (kind == 0.toByte()) {
            // A null item or a null resolve result becomes a failed Result here instead of
            // escaping run.
            val fetchedResult = runCatching {
                checkNotNull(item)
                YouTubeLookups.resolve(outer.sourceFactory, videoId, null)
                    ?: throw IllegalStateException("No audio stream for this video")
            }
            // Only hand off if this request is still the current one.
            if (token == outer.generation) {
                outer.urlExecutor.execute(
                    VideoLoadRunnable(
                        1.toByte(), outer, token, videoId, null, fetchedResult,
                        startPositionMs, sampleRate, channelCount, callback,
                    ),
                )
            }
            return
        }
        // Step 1 is only created with a non-null fetched, so the !! holds on this path.
        val failure = fetched!!.exceptionOrNull()
        val outcome = when {
            failure == null -> {
                val format = fetched.getOrThrow()
                runCatching {
                    outer.openAndPlay(
                        token,
                        videoId,
                        format,
                        startPositionMs,
                        sampleRate,
                        channelCount,
                    )
                }
                    .fold(onSuccess = { it }, onFailure = {
                        PlayFailure(
                            it.message ?: "The video could not be played",
                        )
                    })
            }

            else -> PlayFailure(failure.message ?: "YouTube could not be reached")
        }
        // If openAndPlay returns null, nothing is posted.
        if (outcome != null) outer.handler.post(PlaybackMessage(token, outer, outcome, callback))
    }
}
