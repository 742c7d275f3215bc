/*
 * One suspend block whose arity byte picks among six unrelated tasks. Operands sit in the first to
 * fifth slots and are cast to whatever type each branch needs. The tasks are a polling loop for
 * elapsed seconds and a smoothed level, waiting on session jobs, a song search request, a podcast
 * download wrapped in Result, a service query stored in UI state, and a Log2 run.
 */
package unnamed

import kotlin.math.log10
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SwitchingSuspendLambda(
    val arity: Byte, // 0, 1, 2, 3, 4, 5
    var first: Any?,
    var second: Any?,
    var third: Any?,
    val fourth: Any?,
    var fifth: Any?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (arity.toInt()) {
            0 -> {
                val tickCounter = fourth as TickCounter
                val state = first as RecorderState
                val buffer = FloatArray(2)
                while (state.running) {
                    val now = System.currentTimeMillis()
                    // Elapsed time is clamped to zero, so a clock earlier than startTimeMs never
                    // gives negative time. Dividing by 1000L truncates to whole seconds, e.g. 2999
                    // ms gives 2.
                    val elapsed = (now - state.startTimeMs).coerceAtLeast(0L)
                    (second as AnimatableLong).update(elapsed / 1000L)

                    val getAmplitude = (third as CallbackState).value as (FloatArray) -> Any?
                    getAmplitude(buffer)

                    // Map the peak level in dB to 0..1; rises jump, falls are smoothed.
                    val peak = buffer[0]
                    // The small offset keeps log10 finite when peak is 0: log10(0.00001) is -5,
                    // which gives -100 dB.
                    val db = 20f * log10(peak + 0.00001f)
                    // Maps -50 dB to 0 and -5 dB to 1. For example, -27.5 dB gives 22.5 / 45 =
                    // 0.5; anything outside that range is clamped.
                    val targetBars = ((db + 50f) / 45f).coerceIn(0f, 1f)

                    if (targetBars > tickCounter.current()) {
                        tickCounter.update(targetBars)
                    } else {
                        // Falling levels move 15% of the way toward the target on each 50 ms pass.
                        // Starting at 1.0 with a target of 0, the value becomes 0.85, then 0.7225.
                        tickCounter.update(tickCounter.current() * 0.85f + targetBars * 0.15f)
                    }
                    delay(50)
                }
                Unit
            }
            1 -> {
                val manager = fourth as LinkSessionManager
                // Joins a snapshot of the jobs taken at this point, so jobs added later are not
                // awaited.
                val jobs = manager.activeJobs.toList()
                jobs.forEach { it.join() }
                Unit
            }
            2 -> {
                val config = second as String
                val version = third as String
                val queryPart = listOf(config, version)
                    .map(String::trim)
                    .filter(String::isNotEmpty)
                    .joinToString(" ")
                // Both inputs are trimmed and empty ones dropped. If nothing remains, no request
                // is made and an empty list is returned.
                if (queryPart.isBlank()) {
                    emptyList<Any?>()
                } else {
                    val builder = UrlBuilder()
                    builder.parse(null, "https://itunes.apple.com/search")
                    val queryBuilder = builder.build().newBuilder()
                    queryBuilder.addQueryParameter("term", queryPart)
                    queryBuilder.addQueryParameter("media", "music")
                    queryBuilder.addQueryParameter("entity", "song")
                    queryBuilder.addQueryParameter("limit", 5.toString())
                    val url = queryBuilder.build()
                    val repository = fourth as IoRepository
                    repository.fetcher.fetch(url.urlString, ApiSource.ITUNES, SwitchingLambda(queryPart, repository, 27))
                }
            }
            3 -> {
                // Any Throwable from the download, including a failed cast, is returned as
                // Result.failure instead of propagating.
                try {
                    val entry = (fourth as AudioSink).entry
                    (second as PodcastDownloadManager).download(third as EpisodeKey, entry.file, entry.fileName)
                    Result.success(Unit)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            }
            4 -> {
                val resultState = (first as UiState).resultState
                val service = (second as HomeViewModel).service
                val tag = third as String
                val topics = (fourth as Page).items.take(5).map { it.first.info.title }
                val repeat = service.query(tag, topics)
                resultState.value = repeat.getOrNull()
                Unit
            }
            else -> {
                // The session is passed to Log2 twice, and fourth contributes only whether it is
                // non-null.
                val session = fifth as Session2
                val suspendLambda = Log2(
                    session,
                    (first as Params2).settings.value,
                    0,
                    session,
                    second as DimensionPair,
                    third as Observer,
                    fourth != null,
                )
                suspendLambda.execute()
            }
        }
    }
}
