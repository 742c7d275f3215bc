/*
 * Runs one of eight suspend bodies chosen by kind, casting the untyped f1 and f2 to the types that
 * body needs. If a kind is paired with wrongly typed fields, invoke fails with a
 * ClassCastException. Each body works only on the objects passed in, and the search body also uses
 * state.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
 * Several suspend bodies in one class, selected by [kind]. For the YouTube search
 * kind, [state] carries the number of results to request.
 */
class TaskLambda2(
    private val kind: Byte, private val state: Byte,
    private val f1: Any?, private val f2: Any?,
) {
    /**
     * Any kind outside 0 through 6, not only 7, falls through to the search branch.
     */
    suspend fun invoke(): Any? = when (kind.toInt()) {
        0 -> @Suppress("UNCHECKED_CAST") collectFlow(f1 as InputConnectionSession, f2 as ValueHolder)
        1 ->{

            awaitAndEnrich(
                f1 as String,
                f2 as Controller
            )
        }

        2 -> @Suppress("UNCHECKED_CAST") (receiveLoop(f1 as CoroutineScope, f2 as Controller2))
        3 -> @Suppress("UNCHECKED_CAST") (search(f1 as String, f2 as HomeViewModel))
        4 -> @Suppress("UNCHECKED_CAST") (saveEpisode(f1 as HomeViewModel, f2 as Item4))
        5 -> @Suppress("UNCHECKED_CAST") (attemptAfterDelay(f1 as CoroutineScope, f2 as RadioBreakCoordinator))
        6 -> @Suppress("UNCHECKED_CAST") (joinThenRun(f1 as Job, f2 as Action2))
        else -> @Suppress("UNCHECKED_CAST") (searchYouTube(f1 as YouTubeResolver, f2 as String))
    }

    /** kind 0 — InputConnectionSession collectFlow */
    private suspend fun collectFlow(session: InputConnectionSession, holder: ValueHolder) {
        val dispatcher = LambdaDispatcher(9)
        ContextClock.of(coroutineContext).awaitFrame(WrapperLambda(3, dispatcher))
        // A null flow ends the body after the frame wait; otherwise collect suspends until the
        // flow completes or is cancelled.
        val flow = session.getFlow() ?: return
        flow.collect(MultiCollector(0, holder))
    }

    /** kind 1 — Controller enrichment job */
    private suspend fun awaitAndEnrich(name: String, controller: Controller) {
        if (name.isBlank()) return
        // first() suspends for the flag's first emitted value, and a blank name or a false flag
        // skips both the enqueue and the child work.
        if (!controller.settings.enabledFlow.first()) return
        controller.enqueue(name, 1000)
        coroutineScope { TaskSuspendLambda(controller, name, null, 3).invoke(this) }
    }

    /** kind 2 — Controller2 receive loop */
    private suspend fun receiveLoop(scope: CoroutineScope, controller: Controller2) {
        try {
            while (scope.coroutineContext.isActive) {
                val request = controller.requests.receive()
                controller.animateTo(
                    controller.target, request,
                    controller.density.dpToPx(6f), controller.density.dpToPx(1f)
                )
            }
        } finally {
            // Runs on every exit, including cancellation thrown from receive, so loopJob is
            // cleared whenever the loop stops.
            controller.loopJob = null
        }
    }

    /** kind 3 — HomeViewModel filter debounce */
    private suspend fun search(query: String, viewModel: HomeViewModel): List<Any?> {
        // If this coroutine is cancelled during the wait, no lookup runs; after it, " a " trims to
        // "a" (length 1) and yields an empty list, as does a failed suggest.
        delay(300)
        val trimmed = query.trim()
        if (trimmed.length < 2 || trimmed == viewModel.filterQuery.value) return emptyList()
        return viewModel.repository.suggest(trimmed).getOrElse { emptyList() }
    }

    /** kind 4 — HomeViewModel saveEpisode/removeSaved */
    private suspend fun saveEpisode(viewModel: HomeViewModel, item: Item4) {
        // savedIds is read once. A present key runs KeyLambda with that key, and an absent one
        // stores a PodcastFollowEntity stamped with the current time.
        val saved = item.key() in viewModel.savedIds.value
        viewModel.libraryRepository.let { repo ->
            if (saved) {
                DatabaseCalls.perform(repo.database.db, false, true, KeyLambda(item.key(), 18))
            } else {
                val dao = repo.database
                DatabaseCalls.perform(
                    dao.db, false, true,
                    DaoLambda(
                        dao,
                        PodcastFollowEntity(
                            item.key(), item.sourceId, item.show.id, item.show.title,
                            item.show.author, item.show.artworkUrl, item.show.feedUrl, System.currentTimeMillis()
                        ),
                        11
                    )
                )
            }
        }
    }

    /** kind 5 — RadioBreakCoordinator attemptAfterDelay */
    private suspend fun attemptAfterDelay(scope: CoroutineScope, coordinator: RadioBreakCoordinator) {
        delay(8000)
        // Checks the passed scope, which may differ from this coroutine's own, after the 8000 ms
        // wait.
        if (scope.isActive) coordinator.attemptBreak()
    }

    /** kind 6 — joinThenRun */
    private suspend fun joinThenRun(job: Job, action: Action2) {
        // join returns however the job ends, so execute runs after success, failure or
        // cancellation.
        job.join()
        action.execute()
    }

    /** kind 7 — YouTubeResolver.search */
    private suspend fun searchYouTube(resolver: YouTubeResolver, query: String): List<CandidateInfo> {
        // With state 5 and query cats this builds ytsearch5:cats; the local shadows the parameter.
        val query = "ytsearch$state:$query"
        val args = listOf(
            "--flat-playlist" to null
        )
        // JSONObject throws if the fetched text is not a JSON object, and a missing entries array
        // gives an empty list.
        val json = JSONObject(resolver.client.fetchInfoJson(query, args))
        val entries = json.optJSONArray("entries") ?: return emptyList()
        val out = ArrayList<CandidateInfo>()
        for (i in 0 until entries.length()) {
            val entry = entries.optJSONObject(i) ?: continue
            val durationSec = entry.optDouble("duration", Double.NaN)
            val id = entry.optString("id")
            // Drops entries whose id fails the regex, whose duration is missing (NaN default) or
            // not positive, or whose live_status is is_live.
            if (!StreamFormatUtils.videoIdRegex.matches(id) || durationSec.isNaN() || durationSec <= 0) continue
            if (entry.optString("live_status") == "is_live") continue
            // A duration of 212.5 s becomes 212500 ms, a blank title becomes Untitled, a blank
            // channel falls back to uploader, and a negative or missing view count becomes null.
            out += CandidateInfo(
                id = id,
                title = entry.optString("title").ifBlank { "Untitled" },
                channel = entry.optString("channel").ifBlank { entry.optString("uploader") },
                durationMs = (durationSec * 1000).toLong(),
                viewCount = entry.optLong("view_count", -1).takeIf { it >= 0 },
            )
        }
        return out
    }
}
