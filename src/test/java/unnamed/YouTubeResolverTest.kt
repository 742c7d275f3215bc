package unnamed

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.garmetix.plugin.api.DownloadFailedException
import com.yausername.youtubedl_android.YoutubeDL
import java.io.File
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

    @Test
    fun downloadsASongFoundByNameAndFailsForNoMatch() = runBlocking {
        val audio = ByteArray(40_000) { (it % 251).toByte() }
        YouTubeApiServer(listOf(YouTubeApiServer.Video("aaaaaaaaaa1", "Night Drive", "Lofi Cats", 185, 1200, audio))).use { server ->
            YoutubeDL.siteUrl = server.siteUrl
            YtDlpDownloader(ApplicationProvider.getApplicationContext()).ensureInitialized()
            val out = File.createTempFile("song", ".mp3")
            val progress = mutableListOf<Float>()
            YtDlpDownloader.downloadWithStrategies("night drive", out, { false }, { progress += it })
            assertEquals(audio.toList(), out.readBytes().toList())
            assertEquals(1f, progress.last())

            val missing = runCatching { YtDlpDownloader.downloadWithStrategies("no such song", out, { false }, {}) }.exceptionOrNull()
            assertEquals("[youtube:search] no such song: no video results", (missing as DownloadFailedException).message)
            assertTrue(!missing.retryable && !out.exists())
        }
    }
}
