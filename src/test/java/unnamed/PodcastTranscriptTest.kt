package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.plugin.api.DylaPlugin
import com.garmetix.plugin.api.PluginContext
import com.garmetix.plugin.api.PodcastDirectory
import com.garmetix.plugin.api.PodcastEpisode
import com.garmetix.plugin.api.PodcastPage
import com.garmetix.plugin.api.PodcastShow
import com.garmetix.plugin.api.ShowSort
import com.garmetix.plugin.api.TranscriptMatch
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastTranscriptTest {
    /** A directory plugin whose only episode has a transcript. */
    class TranscriptPlugin : DylaPlugin, PodcastDirectory {
        private val show = PodcastShow("s1", "Garden Hour")
        private val episode = PodcastEpisode("e1", "s1", "Garden Hour", "Roses", "https://cdn.example/1.mp3", hasTranscript = true)
        private val text = "Welcome back. Today we prune roses. Roses like sun."
        override fun onCreate(context: PluginContext) {}
        override suspend fun searchShows(text: String, page: Int) = PodcastPage(listOf(show), page, false)
        override suspend fun show(showId: String) = show
        override suspend fun episodes(showId: String, page: Int) = PodcastPage(listOf(episode), page, false)
        override suspend fun searchEpisodes(text: String, page: Int) = PodcastPage(listOf(episode), page, false)
        override suspend fun categories() = emptyList<com.garmetix.plugin.api.PodcastCategory>()
        override suspend fun browse(category: String?, sort: ShowSort, page: Int) = PodcastPage(listOf(show), page, false)
        override suspend fun transcript(episodeId: String) = text.takeIf { episodeId == episode.id }
        override suspend fun searchTranscripts(text: String, page: Int): PodcastPage<TranscriptMatch> {
            val at = this.text.indexOf(text, ignoreCase = true)
            val hits = if (at < 0) emptyList() else listOf(TranscriptMatch(episode, this.text, listOf(at until at + text.length)))
            return PodcastPage(hits, page, false, hits.size.toLong())
        }
    }

    /** Installs [TranscriptPlugin] into the host's records, as an install leaves it. */
    internal fun install(context: Context) {
        val id = "org.test.transcripts"
        val json = """{"id":"$id","name":"Transcripts","version":1,"versionName":"1","apiLevel":1,""" +
            """"entry":"${TranscriptPlugin::class.java.name}","capabilities":["podcasts"]}"""
        val paths = PluginPaths(context.filesDir, context.cacheDir)
        val dir = paths.resolveInstalledFile(1, id).apply { mkdirs() }
        File(dir, "plugin.json").writeText(json)
        val classFile = TranscriptPlugin::class.java.name.replace('.', '/') + ".class"
        ZipOutputStream(File(dir, "classes.dex").outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry(classFile))
            zip.write(TranscriptPlugin::class.java.classLoader!!.getResourceAsStream(classFile)!!.readBytes())
        }
        CatalogFile.write(paths.stateFile, PluginState(mapOf(id to StorePluginEntry(PluginManifest.parse(json), true, 1L))))
    }

    @Test
    fun readsAndSearchesTranscriptsThroughThePlugin() = runBlocking<Unit> {
        val context: Context = ApplicationProvider.getApplicationContext()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        install(context)
        val repo = PodcastRepository(PluginManager(context, emptySet()))

        val (episode, match) = repo.searchTranscripts("ROSES", 1).getOrThrow().items.single()
        assertEquals("org.test.transcripts:e1", episode.key)
        assertEquals("roses", match.highlights.single().let { match.snippet.substring(it.first, it.last + 1) })
        assertEquals("Welcome back. Today we prune roses. Roses like sun.", repo.readTranscript(episode).getOrThrow())
        assertEquals(0, repo.searchTranscripts("tulips", 1).getOrThrow().items.size)

        // An episode the plugin has no transcript for reads as none, not as a failure.
        assertNull(repo.readTranscript(EpisodeRef("org.test.transcripts", episode.info.copy(id = "e2"))).getOrThrow())
    }
}
