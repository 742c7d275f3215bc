/*
 * Suspending lambda object run against a PodcastDirectory receiver. invoke casts the receiver and
 * starts request as a coroutine on the given continuation. kind selects which directory query runs
 * with the stored query and page.
 */
package unnamed

import com.garmetix.plugin.api.PodcastDirectory
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class PodcastDirectoryLambda(
    @JvmField val query: String,
    @JvmField val page: Int,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @JvmField val kind: Byte,
) : Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        val directory = receiver as PodcastDirectory
        val block: suspend () -> Any? = { request(directory) }
        return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
    }

    // Kind 0 lists episodes; 1, 2 and 3 search episodes, shows and transcripts
    private suspend fun request(directory: PodcastDirectory): Any? = when (kind.toInt()) {
        // Any kind other than 0, 1 or 2, such as 7, falls through to searchTranscripts.
        0 -> directory.episodes(query, page)
        1 -> directory.searchEpisodes(query, page)
        2 -> directory.searchShows(query, page)
        else -> directory.searchTranscripts(query, page)
    }
}
