package unnamed

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** An episode's audio through the shared audio cache: ranged download, its saved state, a missing episode. */
class EpisodeCacheTest {
    private val audio = Random(7).nextBytes(300_000)
    private val ranges = mutableListOf<String?>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val range = ex.requestHeaders.getFirst("Range").also { synchronized(ranges) { ranges += it } }
            if (ex.requestURI.path != "/ep.mp3") ex.sendResponseHeaders(404, -1) else {
                val from = range?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
                ex.responseHeaders.add("Content-Type", "audio/mpeg")
                if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-${audio.size - 1}/${audio.size}")
                ex.sendResponseHeaders(if (range != null) 206 else 200, (audio.size - from).toLong())
                ex.responseBody.use { it.write(audio, from, audio.size - from) }
            }
            ex.close()
        }
        start()
    }
    private val dir: File = Files.createTempDirectory("podcast-audio").toFile()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cache = SharedResourceCache(AudioFileCache(dir, 8L shl 20), OkHttpClient(), scope) { true }
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun download(path: String): Pair<AudioSink, DownloadProgress3> = runBlocking {
        val sink = cache.acquire(url(path), 60, null)
        sink.source.fullDownload.set(true)
        sink.source.resume()
        sink to withTimeout(20_000) { sink.progress.first { it.complete } }
    }

    @After
    fun stop() {
        scope.cancel()
        server.stop(0)
        dir.deleteRecursively()
    }

    @Test
    fun episodeDownloadsWholeAndIsKeptWithItsRanges() {
        val (sink, done) = download("/ep.mp3")
        assertNull(done.failureMessage)
        assertEquals(audio.size.toLong(), done.totalBytes)
        assertArrayEquals(audio, sink.file.readBytes())
        assertEquals("audio/mpeg", sink.contentType)
        cache.release(sink)
        assertTrue(cache.entries.isEmpty())

        // A second lease reads the saved ranges back as the whole file: no further request.
        val before = ranges.size
        val (again, second) = download("/ep.mp3")
        assertNull(second.failureMessage)
        assertTrue(again.editor.isComplete())
        assertEquals(before, ranges.size)
        cache.release(again)
    }

    @Test
    fun missingEpisodeEndsWithItsReason() {
        val (sink, done) = download("/gone.mp3")
        assertEquals("The episode is no longer available (404)", done.failureMessage)
        cache.release(sink)
    }
}
