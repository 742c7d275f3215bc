package unnamed

import com.garmetix.plugin.api.PodcastCategory
import com.garmetix.plugin.api.PodcastDirectory
import com.garmetix.plugin.api.PodcastEpisode
import com.garmetix.plugin.api.PodcastPage
import com.garmetix.plugin.api.PodcastShow
import com.garmetix.plugin.api.ShowSort
import com.garmetix.plugin.api.TranscriptMatch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PodcastRepositoryTest {
    /** A directory plugin that answers from a fixed list of shows and counts its calls. */
    class Directory(private val fail: Boolean = false) : PodcastDirectory {
        var calls = 0
        private val show = PodcastShow("s1", "Night Shift", author = "Ana")
        private val episode = PodcastEpisode("e1", "s1", "Night Shift", "Pilot", "https://cdn.example/1.mp3")
        private fun <T> page(items: List<T>, page: Int): PodcastPage<T> { calls++; check(!fail) { "plugin broke" }; return PodcastPage(items, page, false, items.size.toLong()) }
        override suspend fun searchShows(text: String, page: Int) = page(listOf(show).filter { text in it.title }, page)
        override suspend fun show(showId: String) = page(listOf(show), 1).items.single { it.id == showId }
        override suspend fun episodes(showId: String, page: Int) = page(listOf(episode).filter { it.showId == showId }, page)
        override suspend fun searchEpisodes(text: String, page: Int) = page(listOf(episode), page)
        override suspend fun categories() = page(listOf(PodcastCategory("news", "News")), 1).items
        override suspend fun browse(category: String?, sort: ShowSort, page: Int) = page(listOf(show), page)
        override suspend fun searchTranscripts(text: String, page: Int) = page(listOf(TranscriptMatch(episode, "the $text here", listOf(4..7))), page)
        override suspend fun transcript(episodeId: String) = "Transcript of $episodeId".also { calls++ }
    }

    /** The host side: enabled plugins in install order, each call bounded by its timeout. */
    class Host(vararg plugins: Pair<String, Any>) : DownloadController {
        private val installed = plugins.toList()
        override val status = MutableStateFlow(installed.any { it.second is PodcastDirectory })
        override suspend fun <T> service(type: Class<T>) = installed.filter { type.isInstance(it.second) }.map { it.first to type.cast(it.second) }
        override suspend fun <T> callPlugin(id: String, label: String, timeoutMs: Long, block: suspend () -> T) =
            runCatching { withTimeout(timeoutMs) { block() } }
    }

    @Test
    fun browsesSearchesAndReadsThroughTheFirstDirectoryPluginWithACache() = runBlocking<Unit> {
        val first = Directory()
        val second = Directory()
        val repo = PodcastRepository(Host("first" to first, "second" to second))

        assertEquals(listOf("first:s1"), repo.searchShows("Night", 1).getOrThrow().items.map { it.key })
        assertEquals(listOf("first:s1"), repo.searchShows(" NIGHT ", 1).getOrThrow().items.map { it.key })
        assertEquals(listOf("first:s1"), repo.browseShows("news", ShowSort.Popular, 1).getOrThrow().items.map { it.key })
        assertEquals(listOf("News"), repo.listCategories().getOrThrow().map { it.title })
        assertEquals("Night Shift", repo.openShow("first:s1").getOrThrow()!!.show.title)
        val episode = repo.listEpisodes("first:s1", 1).getOrThrow().items.single()
        assertEquals("first:e1", episode.key)
        val match = repo.searchTranscripts("word", 1).getOrThrow().items.single()
        assertEquals("first:e1" to "the word here", match.first.key to match.second.snippet)
        assertEquals("Transcript of e1", repo.readTranscript(episode).getOrThrow())
        assertEquals(7, first.calls) // the second shows search came from the cache
        assertEquals(0, second.calls)
        assertEquals(true, repo.state.first())
    }

    @Test
    fun missingPluginsBadIdsAndFailuresAreReportedNotCached() = runBlocking<Unit> {
        assertTrue(PodcastRepository(Host()).searchShows("x", 1).exceptionOrNull() is PluginMissingException)

        val broken = Directory(fail = true)
        val repo = PodcastRepository(Host("broken" to broken))
        assertEquals("plugin broke", repo.loadTrending(1).exceptionOrNull()?.message)
        repo.loadTrending(1)
        assertEquals(2, broken.calls)
        assertEquals(0, repo.listEpisodes("no-colon", 1).getOrThrow().items.size)
        assertEquals(null, repo.openShow(":s1").getOrThrow())
        assertEquals(2, broken.calls)
    }
}
