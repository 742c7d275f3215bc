package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.plugin.api.PodcastFeeds
import com.garmetix.plugin.api.ShowSort
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastRepositoryTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feeds = LoopbackFeeds()
    private lateinit var directory: LocalCatalogServer

    @After fun stop() { feeds.close(); directory.stop() }

    private fun repository(vararg shows: String) = exampleDirectory(context, folder, feeds, *shows).also { directory = it.second }.first

    @Test
    fun browsesSearchesAndListsEpisodesThroughTheInstalledDirectoryPlugin() = runBlocking<Unit> {
        feeds.files["/night.xml"] = rss("Night Shift", "Pilot", "Second")
        val repo = repository("s1\tNight Shift\tAna\tnews\t${feeds.url("/night.xml")}", "s2\tGarden Hour\tBo\thome\t${feeds.url("/none.xml")}")
        val id = ExamplePluginFiles.ID

        assertTrue(repo.state.first())
        assertEquals(listOf("$id:s1"), repo.searchShows("night", 1).getOrThrow().items.map { it.key })
        assertEquals(listOf("Garden Hour"), repo.browseShows("home", ShowSort.AToZ, 1).getOrThrow().items.map { it.show.title })
        assertEquals(setOf("news", "home"), repo.listCategories().getOrThrow().map { it.id }.toSet())
        assertEquals("Ana", repo.openShow("$id:s1").getOrThrow()!!.show.author)
        val episodes = repo.listEpisodes("$id:s1", 1).getOrThrow()
        assertEquals(listOf("$id:Second", "$id:Pilot"), episodes.items.map { it.key })
        assertEquals("Night Shift", episodes.items.first().info.showTitle)

        // Cached: a second listing neither asks the plugin's server nor the feed again.
        val feedHits = feeds.hits.get()
        repo.listEpisodes("$id:s1", 1).getOrThrow()
        assertEquals(feedHits, feeds.hits.get())
    }

    @Test
    fun aBrokenFeedOrAMissingPluginIsAFailureThatIsNotCached() = runBlocking<Unit> {
        feeds.files["/bad.xml"] = "<html><body>Moved</body></html>"
        val repo = repository("s1\tBroken\tAna\tnews\t${feeds.url("/bad.xml")}")
        assertFalse(repo.listEpisodes("${ExamplePluginFiles.ID}:s1", 1).isSuccess)
        feeds.files["/bad.xml"] = rss("Broken", "Fixed")
        assertEquals("Fixed", repo.listEpisodes("${ExamplePluginFiles.ID}:s1", 1).getOrThrow().items.single().info.title)
        assertEquals(0, repo.listEpisodes("no-colon", 1).getOrThrow().items.size)

        File(context.filesDir, "plugins").deleteRecursively()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val none = PodcastRepository(PluginManager(context, emptySet()))
        assertFalse(none.state.first())
        assertTrue(none.searchShows("x", 1).exceptionOrNull() is PluginMissingException)
    }
}

/** The example plugin installed and pointed at a directory server listing [shows]; feeds read through the "podcasts" service. */
fun exampleDirectory(context: Context, folder: TemporaryFolder, feeds: LoopbackFeeds, vararg shows: String): Pair<PodcastRepository, LocalCatalogServer> {
    WorkManagerTestInitHelper.initializeTestWorkManager(context)
    val root = folder.newFolder()
    if (shows.isNotEmpty()) File(root, "shows").writeText(shows.joinToString("\n"))
    val directory = LocalCatalogServer(root).start()
    ExamplePluginFiles.placeInstalled(context)
    context.getSharedPreferences("plugin-settings-${ExamplePluginFiles.ID}", Context.MODE_PRIVATE).edit()
        .putString("server", directory.baseUrl).commit()
    val service = ServiceEntry(PodcastFeeds::class.java, "podcasts", PodcastFeedsImpl(10, FeedFetcher(folder.newFolder(), feeds.client)))
    return PodcastRepository(PluginManager(context, setOf(service))) to directory
}

fun rss(title: String, vararg episodes: String) = """<rss xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd"><channel><title>$title</title>""" +
    episodes.mapIndexed { i, e -> """<item><title>$e</title><guid>$e</guid><pubDate>${i + 1} Jan 2024 10:00:00 GMT</pubDate><enclosure url="https://cdn.example/$i.mp3" type="audio/mpeg"/><itunes:duration>60</itunes:duration></item>""" }
        .joinToString("") + "</channel></rss>"

