package unnamed

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import youtube.YouTubeApiServer

@RunWith(RobolectricTestRunner::class)
class YouTubeResolverTest {
    @Test
    fun searchesAndFindsSongsLikeASeedOnTheLocalServer() = runBlocking {
        YouTubeApiServer(listOf(
            YouTubeApiServer.Video("aaaaaaaaaa1", "Night Drive", "Lofi Cats", 185, 1200),
            YouTubeApiServer.Video("bbbbbbbbbb2", "Rain Study", "Lofi Cats", 3725, 98),
            YouTubeApiServer.Video("cccccccccc3", "Morning Jazz", "Brass Band", 240, 5),
            YouTubeApiServer.Video("dddddddddd4", "Lofi Sunrise", "Sun Tapes", 0, 7),
        )).use { server ->
            KnownYouTubeApi.apiBaseUrl = server.apiBaseUrl
            val resolver = YouTubeResolver(YtDlpDownloader(ApplicationProvider.getApplicationContext()))

            // A video without a length is left out.
            val found = resolver.search("  lofi ", 5)
            assertEquals(listOf("aaaaaaaaaa1", "bbbbbbbbbb2"), found.map { it.id })
            assertEquals(CandidateInfo("bbbbbbbbbb2", "Rain Study", "Lofi Cats", 3_725_000L, 98L), found[1])

            // Songs like the seed: its channel first, never the seed itself.
            assertEquals(listOf("bbbbbbbbbb2", "cccccccccc3"), resolver.fetchVideoList("aaaaaaaaaa1")!!.map { it.id })

            val refused = runCatching { resolver.fetchVideoList("not-an-id") }.exceptionOrNull()
            assertTrue(refused is IllegalArgumentException)
        }
    }
}
