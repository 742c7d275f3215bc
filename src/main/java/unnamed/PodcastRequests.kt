package unnamed

import com.garmetix.plugin.api.PodcastCategory
import com.garmetix.plugin.api.PodcastDirectory
import com.garmetix.plugin.api.PodcastPage
import com.garmetix.plugin.api.PodcastShow
import com.garmetix.plugin.api.ShowSort
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// The requests PodcastRepository runs against a PodcastDirectory. The Continuation and number
// arguments are the compiled lambdas' own fields; only the listing and show kinds choose a call.

internal fun BrowseShowsRequest(category: String?, sort: ShowSort, page: Int, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?):
    suspend (PodcastDirectory) -> PodcastPage<PodcastShow> = { it.browse(category, sort, page) }

internal fun CategoriesRequest(@Suppress("UNUSED_PARAMETER") arity: Int, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?, @Suppress("UNUSED_PARAMETER") kind: Int):
    suspend (PodcastDirectory) -> List<PodcastCategory> = { it.categories() }

/** Kind 0 lists a show's episodes; 1, 2 and 3 search episodes, shows and transcripts. */
@Suppress("UNCHECKED_CAST")
internal fun <T> ListingRequest(query: String, page: Int, c: Continuation<*>?, kind: Int): suspend (PodcastDirectory) -> T = { dir ->
    suspendCoroutineUninterceptedOrReturn<Any?> { cont -> PodcastDirectoryLambda(query, page, c, kind.toByte()).invoke(dir, cont) } as T
}

/** Kind 0 opens a show, kind 1 asks for suggestions. */
@Suppress("UNCHECKED_CAST")
internal fun <T> ShowRequest(id: String, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?, kind: Int): suspend (PodcastDirectory) -> T = { dir ->
    (if (kind == 0) showQuery(dir, id) else suggestQuery(dir, id)) as T
}

internal fun ImportWorkerScope(text: String, titles: List<String>, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?, @Suppress("UNUSED_PARAMETER") kind: Int):
    suspend (PodcastDirectory) -> String? = { it.summarize(text, titles) }

internal fun readFullTranscriptIfNeeded(@Suppress("UNUSED_PARAMETER") kind: Int, episode: EpisodeRef, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?):
    suspend (PodcastDirectory) -> String? = { it.transcript(episode.info.id) }

internal fun TrendingRequest(page: Int, @Suppress("UNUSED_PARAMETER") c: Continuation<*>?):
    suspend (PodcastDirectory) -> PodcastPage<PodcastShow> = { it.trending(page) }
