package unnamed

import com.garmetix.playback.DylaPlaybackService

// Asks the service's YouTube client for the video in the given format; a failure is ignored.
internal class YoutubeFetchCoroutine(
    private val service: DylaPlaybackService,
    private val videoId: String,
    private val format: Int,
) {
    suspend fun run() {
        // runCatching also swallows CancellationException, so run never throws, even when
        // cancelled.
        runCatching {
            service.youtube.fetchStats(videoId, format, false)
        }
    }
}
