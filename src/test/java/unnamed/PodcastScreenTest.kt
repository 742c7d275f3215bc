package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.openDyla
import com.garmetix.plugin.api.ShowSort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastScreenTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feeds = LoopbackFeeds()
    private val ui = CoroutineScope(Dispatchers.Main)
    private var directory: LocalCatalogServer? = null

    @After fun stop() { ui.cancel(); feeds.close(); directory?.stop() }

    @Test
    fun aShowPageListsItsEpisodesAndTheirDownloadsABrokenFeedItsErrorAndContinueListeningFollowsAnEpisode() {
        feeds.files["/night.xml"] = rss("Night Shift", "Pilot", "Second")
        feeds.files["/moved.xml"] = "<html><body>Moved</body></html>"
        val (podcasts, server) = exampleDirectory(context, folder, feeds,
            "s1\tNight Shift\tAna\tnews\t${feeds.url("/night.xml")}", "s2\tMoved\tBo\tnews\t${feeds.url("/moved.xml")}")
        directory = server
        val db = openDyla(context)
        val library = EpisodeRepository(db.newsDao(), db.trackDao(), podcasts)
        val cache = SharedResourceCache(AudioFileCache(folder.newFolder(), 1L shl 20), OkHttpClient(), ui) { true }
        val downloads = PodcastDownloadManager(context, library, cache, db.trackDao(), ShowRegistry(db.podcastDao()),
            TagWriter(context), AudioAnalyzer(context), OkHttpClient())
        val vm = EpisodePlayerViewModel(podcasts, library, downloads, PlayerHolder(context))
        ui.launch { vm.homeScreen.collect {} }
        val (moved, night) = runBlocking { podcasts.browseShows("news", ShowSort.AToZ, 1).getOrThrow().items }

        // Open a show: its episodes, newest first, each with its show and length.
        vm.pushScreen(ReadyAction(night))
        runMainUntil { vm.homeScreen.value.items.size == 2 }
        assertEquals("Night Shift", vm.homeScreen.value.title)
        assertEquals(listOf("Second", "Pilot"), vm.homeScreen.value.items.map { it.title })
        assertTrue(vm.homeScreen.value.items[0].subtitle, vm.homeScreen.value.items[0].subtitle.run { startsWith("Night Shift · ") && endsWith(" · 1 min") })

        // Download one: its row shows it waiting for the network.
        val second = vm.screenState(ReadyAction(night)).episodes.value.first().first
        runBlocking { downloads.enqueueDownload(second) }
        runMainUntil { vm.homeScreen.value.items[0].badge == "Queued" }

        // Back, then a show whose feed does not parse: the page says so and lists nothing.
        assertTrue(vm.popBackStack())
        vm.pushScreen(ReadyAction(moved))
        runMainUntil { vm.homeScreen.value.error != null }
        assertEquals("Moved" to "Couldn't load. Check your connection.", vm.homeScreen.value.title to vm.homeScreen.value.error)
        assertTrue(vm.homeScreen.value.items.isEmpty())

        // An episode stopped at 10 s: Continue Listening shows where, and follows on when it stops further on.
        runBlocking { library.saveEpisode(second) }
        val row = runBlocking { db.newsDao().load(second.key())!! }
        runBlocking { db.withTransaction(false, true) { c -> db.newsDao().insert(c, row.copy(positionMs = 10_000, lastPlayedAtMs = 7)) } }
        assertTrue(vm.popBackStack())
        vm.pushScreen(ContinueScreen)
        runMainUntil { vm.homeScreen.value.items.singleOrNull()?.progress == 10f / 60 }
        runBlocking { db.withTransaction(false, true) { c -> db.newsDao().insert(c, row.copy(positionMs = 40_000, lastPlayedAtMs = 8)) } }
        runMainUntil { vm.homeScreen.value.items.singleOrNull()?.progress == 40f / 60 }
        db.close()
    }
}
