package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Fetches upcoming tracks ahead of playback, one at a time, while [running] is set.
// It also announces the YouTube tracks of the list to the player's secondary adapter.
// It stops once no track is left to fetch.
private suspend fun CoroutineScope.PrefetchCoroutine(
    running: Ref.BooleanRef,
    tracksRef: Ref.ObjectRef<MutableList<Track>>,
    fetcher: AudioFetcher,
    fetched: HashSet<String>,
    armUpcomingRef: Ref.ObjectRef<suspend () -> Unit>,
    controller: PlaybackController
) {
    while (isActive) {
        // While paused, poll once a second instead of ending the loop.
        if (!running.element) { delay(1_000); continue }
        // Announce every track not seen yet whose id is "yt:" followed by an
        // 11-character video id, and remember it as seen.
        val pending = tracksRef.element.filter { !fetched.contains(it.id) }
        for (track in pending) {
            // A valid id is 14 characters, the 3-character prefix plus 11. Tracks failing this are
            // never marked seen here.
            val videoId = track.id.takeIf { it.startsWith("yt:") }
                ?.removePrefix("yt:")
                ?.takeIf { it.length == 11 }
            if (videoId != null) {
                controller.player.secondaryAdapter?.reportStatus(videoId, track.source)
                fetched.add(track.id)
            }
        }
        // The next track to fetch is the first one that does not resolve yet and
        // has not been seen.
        val next = tracksRef.element.firstOrNull {
            controller.resolveTrack(it) == null && !fetched.contains(it.id)
        } ?: break
        debugLog("fetching \"", next.title, "\" ahead, while this song plays", 'I', null)
        // A failed fetch is remembered as well, so the track is not tried again.
        if (fetcher.fetch(next) == null) {
            fetched.add(next.id)
        }
        // Runs after every attempt, whether the fetch succeeded or failed.
        armUpcomingRef.element()
    }
}
