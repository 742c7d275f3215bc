/*
 * Fetches the next radio break from the first RadioBreakSource plugin that returns one with
 * segments, turns it into a bounded BreakCard and caches it for ten minutes. Every plugin call
 * goes through service.guardedCall with a timeout, and a failed or empty result moves on to the
 * next plugin. finishBreak clears the cache and reports back to the plugin that supplied the card
 * whose key matches.
 */
package unnamed

import android.os.SystemClock
import com.garmetix.plugin.api.RadioBreakSource
import unnamed.BreakCard.Segment
import unnamed.BreakCard.Visual

internal class BreakRepository(private val service: PluginManager) : BreakProvider {

    /**
     * Volatile makes a card stored on one thread visible to loadBreak and finishBreak on others.
     */
    @Volatile private var cachedBreak: CachedBreak? = null

    override suspend fun loadBreak(): BreakCard? {
        cachedBreak?.let {
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the age check; an
            // expired entry is dropped below.
            if (SystemClock.elapsedRealtime() - it.loadedAt < MAX_CACHE_AGE_MS) {
                return it.card
            }
        }
        cachedBreak = null

        for ((pluginId, radioBreakSource) in service.loadAll(RadioBreakSource::class.java)) {
            val radioBreak = service.guardedCall(
                pluginId,
                "Preparing a break",
                TIMEOUT_MS,
            ) {
                radioBreakSource.nextBreak()
            }.getOrNull() ?: continue
            if (radioBreak.segments.isEmpty()) continue

            val maxSegments = service.guardedCall(
                pluginId,
                "Reading its cadence",
                QUICK_TIMEOUT_MS,
            ) {
                radioBreakSource.preferredTracksBetweenBreaks
            }.getOrNull()?.coerceIn(1, 50) ?: 4

            // Bounds the plugin data: each segment's text to 1,200 characters, voice to 0..2, at
            // most 40 segments, https visuals only, and up to 200 non-blank pronunciations of at
            // most 80 characters; text joins every segment before any limit.
            val card = BreakCard(
                key = "$pluginId:${radioBreak.id}",
                text = radioBreak.segments.joinToString(" ") { it.text },
                attribution = radioBreak.attribution,
                listenFullyUrl = radioBreak.sourceUrl,
                maxSegments = maxSegments,
                segments = radioBreak.segments.map {
                    Segment(
                        speaker = it.speaker,
                        text = it.text.take(MAX_SEGMENT_CHARS),
                        voice = it.voice.coerceIn(0, 2),
                    )
                }.take(MAX_SEGMENTS),
                visuals = radioBreak.visuals
                    .filter { it.url.startsWith("https://") }
                    .map { Visual(it.url, it.atSegment) },
                pronunciations = radioBreak.pronunciations
                    .filter { (word, sound) ->
                        word.isNotBlank() && sound.isNotBlank() &&
                            word.length <= MAX_WORD_CHARS && sound.length <= MAX_WORD_CHARS
                    }
                    .entries.take(MAX_PRONUNCIATIONS)
                    .associate { (word, sound) -> word.trim() to sound.trim() },
                emptyList(),
            )
            cachedBreak = CachedBreak(pluginId, radioBreak.id, card, SystemClock.elapsedRealtime())
            return card
        }
        return null
    }

    override suspend fun finishBreak(key: String, heard: Boolean) {
        val cached = cachedBreak ?: return
        // Only the card currently cached can be finished; a different key leaves the cache intact.
        if (cached.card.key != key) return
        cachedBreak = null
        val radioBreakSource = service.loadPluginAs(cached.pluginId, RadioBreakSource::class.java) ?: return
        service.guardedCall(
            cached.pluginId,
            "Finishing a break",
            FINISH_TIMEOUT_MS,
        ) { radioBreakSource.onBreakFinished(cached.breakId, heard) }
    }

    private companion object {
        const val TIMEOUT_MS = 5_000L
        const val QUICK_TIMEOUT_MS = 1_000L
        const val FINISH_TIMEOUT_MS = 5_000L
        const val MAX_CACHE_AGE_MS = 10 * 60_000L

        const val MAX_SEGMENT_CHARS = 1_200
        const val MAX_SEGMENTS = 40
        const val MAX_PRONUNCIATIONS = 200
        const val MAX_WORD_CHARS = 80
    }
}
