/*
 * Fetches songs like a seed, making up to three tries. If the radio is on and idle, it replaces
 * the store's queue with at most 24 fresh songs and records their ids as recent.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.delay

class RadioPlaylistLoader(private val radio: MusicRadio, private val seed: String) {
    suspend fun load() {
        var past: List<CandidateInfo>? = null
        // Up to three attempts, waiting a little longer after each failure
        for (tries in 1..3) {
            val done = runCatching { radio.fetcher.fetch(seed) }
            done.exceptionOrNull()?.let {
                Log.w("DylaRadio", "no songs like $seed (try $tries): ${it.message}")
            }
            past = done.getOrNull()
            if (past != null) break
            // Waits 8 s after the first failure and 16 s after the second, with no wait after the
            // last try.
            if (tries < 3) delay(tries * 8000L)
        }
        // Gives up quietly when no try produced a list.
        val songs = past ?: return
        // A missing "on" preference counts as enabled.
        if (!radio.prefs.getBoolean("on", true)) return
        if (radio.isPlaying()) return
        // Ids of queued items that came from YouTube, without their "yt:" prefix
        val owned = radio.store.let { store ->
            (0 until store.itemCount()).mapNotNull { store.itemAt(it).mediaId.takeIf { id -> id.startsWith("yt:") }?.removePrefix("yt:") }
        }.toSet()
        // Drops recent ids, ids already queued, and songs outside 60000–900000 ms inclusive, which
        // is one to fifteen minutes.
        val next = songs
            .filter { it.id !in radio.recent && it.id !in owned && it.durationMs in 60000L..900000L }
            .take(24)
        if (next.isEmpty()) return
        // Marking these as recent makes later loads skip them.
        radio.recent.addAll(next.map { it.id })
        radio.store.replaceAll(next.map { buildMediaItem(it.id, it.title, it.channel, it.durationMs) })
        Log.i("DylaRadio", "radio: ${next.size} songs like $seed")
    }
}
