/*
 * resolves a playable url for `key` through the extractor and loads it into the session at the
 * current position, then waits until the player is ready. it makes up to three tries, pausing
 * longer after each failure, and shares buffering, url, formats and error state with its callers.
 */
package unnamed

import kotlinx.coroutines.delay

/** re-fetch a fresh stream and resume in place, with a short pause between tries */
class StreamRetryLoop(
    private val result: PlaybackSession?,
    private val key: String,
    private val loadEpoch: LongArray,
    private val playerEpoch: IntArray,
    private val isBuffering: MutableState<Boolean>,
    private val currentUrl: MutableState<String>,
    private val disclosed: MutableState<Boolean>,
    private val holder: TickCounter,
    private val audioFormats: MutableState<List<Any?>>,
    private val streamError: MutableState<Any?>,
    private val opts: VideoControls,
    private val extractor: MutableState<suspend (String, Int, Boolean) -> ResolvedStream>,
    private val preciseClock: MutableState<() -> Long>,
    private val isAudio: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        val p = result ?: return
        isBuffering.value = true

        // a new key clears the formats, error and disclosure left from the previous item.
        if (currentUrl.value != key) {
            currentUrl.value = key
            disclosed.value = false
            holder.reset(1.7777778f)
            audioFormats.value = emptyList()
            streamError.value = null
        }
        var attempt = 0
        while (attempt < 3) {
            // a thrown extractor error counts as a failed try; retries pass true.
            val fresh = runCatching { extractor.value(key, opts.height, attempt > 0) }.getOrNull()
            if (fresh == null) {
                // pauses 1500, 3000, then 4500 ms; after the third failure it falls through and
                // clears buffering anyway.
                attempt++; delay(1500L * attempt); continue
            }
            audioFormats.value = fresh.formats
            streamError.value = fresh.errorCode
            // for audio, resume ahead by 1.5 × loadEpoch[0], at least 600 ms: 1000 gives 1500.
            val resume = preciseClock.value().let { pos ->
                val gap = if (isAudio.value) (loadEpoch[0] * 3 / 2).coerceAtLeast(600L) else 0L
                pos + gap
            }
            p.load(MediaItemBuilder().apply { setUri(fresh.url) }.build(), resume.coerceAtLeast(0L))
            // counts each load.
            playerEpoch[0]++
            p.prepare()
            p.playWhenReady = false
            AppUiUtils.awaitPlayerReady(p)
            attempt++
            break
        }
        isBuffering.value = false
    }
}
