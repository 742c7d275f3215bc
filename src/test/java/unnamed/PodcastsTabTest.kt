package unnamed

import android.content.Intent
import androidx.media3.session.MediaController
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.app.DylaApplication
import com.garmetix.plugin.api.DylaPlugin
import com.garmetix.plugin.api.PluginContext
import com.garmetix.plugin.api.PodcastCategory
import com.garmetix.plugin.api.PodcastDirectory
import com.garmetix.plugin.api.PodcastEpisode
import com.garmetix.plugin.api.PodcastPage
import com.garmetix.plugin.api.PodcastShow
import com.garmetix.plugin.api.ShowSort
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import com.garmetix.playback.DylaPlaybackService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.robolectric.android.controller.ServiceController
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.garmetix.app.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The podcasts tab from the app's start: the home menu, then its screens, by tapping what they show. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp") // the home menu shows all its entries
class PodcastsTabTest {
    @get:Rule val folder = TemporaryFolder()
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val feeds = LoopbackFeeds()
    private var directory: LocalCatalogServer? = null

    private var service: ServiceController<DylaPlaybackService>? = null

    @After fun stop() { feeds.close(); directory?.stop(); service?.destroy() }

    private fun start(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        activity.model.saveName("Ada")
        activity.await("Music")
        return activity
    }

    private val MainActivity.model get() = viewModelDelegate.value as MainViewModel

    /** The playback service, and the app on the home menu with its media controller connected. */
    private fun startPlaying(): Pair<MainActivity, MediaController> {
        service = bindPlaybackService(app)
        val activity = start()
        activity.model.playbackPreferences.connect()
        awaitMain("the controller") { activity.model.playbackPreferences.controller != null }
        return activity to activity.model.playbackPreferences.controller!!
    }



    /** Runs the main looper until one of the texts shown holds [text] (or, with [gone], none does). */
    private fun MainActivity.await(text: String, gone: Boolean = false) =
        awaitMain(text, { texts() }) { texts().any { text in it } != gone }

    private fun MainActivity.tap(text: String) {
        await(text)
        // The row around the text takes the tap.
        val node = semanticsNodes(window.decorView).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Taps the row titled [title] that shows [detail] (not the now-playing bar of the same title). */
    private fun MainActivity.tapRow(title: String, detail: String) {
        await(detail)
        semanticsNodes(window.decorView).filter { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == title } }
            .map { n -> generateSequence(n) { it.parent }.first { SemanticsActions.OnClick in it.config } }
            .first { row -> row.children.any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { detail in it.text } } }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Goes back until the screen shows [text]. */
    private fun MainActivity.backTo(text: String) {
        repeat(5) { if (texts().none { text in it }) back() }
        await(text)
    }

    private fun MainActivity.back() {
        onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theTabFollowsThePluginAndAShowIsBrowsedFollowedAndListedUnderFollowing() {
        feeds.files["/night.xml"] = rss("Night Shift", "Pilot", "Second")
        feeds.files["/moved.xml"] = "<html><body>Moved</body></html>"
        directory = exampleDirectory(app, folder, feeds,
            "s1\tNight Shift\tAna\tnews\t${feeds.url("/night.xml")}", "s2\tMoved\tBo\tnews\t${feeds.url("/moved.xml")}").second
        val activity = start()
        activity.await("Podcasts")
        // Switched off in Packages, the tab goes; switched on, it comes back.
        runBlocking { activity.model.pluginManager.updatePlugin(false, ExamplePluginFiles.ID) }
        activity.await("Podcasts", gone = true)
        runBlocking { activity.model.pluginManager.updatePlugin(true, ExamplePluginFiles.ID) }

        activity.tap("Podcasts")
        activity.await("What people are listening to")
        activity.tap("Trending")
        activity.tap("Night Shift")
        activity.await("Second")
        assertTrue(activity.texts().toString(), "Pilot" in activity.texts())
        activity.tap("Follow")
        activity.await("Following")
        activity.back()
        activity.back()
        activity.tap("Following")
        activity.tap("Night Shift")
        activity.await("Pilot")
        activity.back()
        activity.back()

        // A show whose feed does not parse: its page says so.
        activity.tap("Trending")
        activity.tap("Moved")
        activity.await("Couldn't load. Check your connection.")
    }

    @Test
    fun anEpisodePlaysThroughTheServiceResumesFromContinueListeningAndDownloadsFromLatest() {
        // The episode's audio (20 s) on this machine; the show's feed points at it.
        val audio = writeTestWav(folder.newFile("ep.wav"), 20000).readBytes()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/ep.wav") { ex -> ex.sendResponseHeaders(200, audio.size.toLong()); ex.responseBody.use { it.write(audio) } }
            start()
        }
        try {
            feeds.files["/night.xml"] = rss("Night Shift", "Pilot").replace("https://cdn.example/0.mp3", "http://127.0.0.1:${server.address.port}/ep.wav")
            directory = exampleDirectory(app, folder, feeds, "s1\tNight Shift\tAna\tnews\t${feeds.url("/night.xml")}").second
            val dyla = app as DylaApplication
            WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(dyla.workerFactory).build())
            FileMediaStore.dir = folder.newFolder("media")
            Robolectric.setupContentProvider(FileMediaStore::class.java, "media")
            val (activity, player) = startPlaying()

            // Categories -> news -> the show; follow it, then play its episode through the service.
            activity.tap("Podcasts")
            activity.tap("Categories")
            activity.tap("news")
            activity.tap("Night Shift")
            activity.tap("Follow")
            activity.await("Following")
            activity.tap("Pilot")
            awaitMain("the episode playing", { player.currentMediaItem?.mediaId to player.currentPosition }) {
                player.isPlaying && player.currentMediaItem?.mediaId == "podcast:${ExamplePluginFiles.ID}:Pilot" && player.currentPosition > 1500
            }
            player.pause()
            ShadowLooper.idleMainLooper()
            val stopped = player.currentPosition

            // Back from Now Playing to the tab, then to its home: Continue Listening has it, and plays on from where it stopped.
            activity.back()
            activity.backTo("What people are listening to")
            activity.tap("Continue Listening")
            activity.tapRow("Pilot", "1 min left")
            awaitMain("the episode again", { player.currentPosition }) { player.isPlaying }
            assertTrue("$stopped -> ${player.currentPosition}", player.currentPosition >= stopped - 500)

            // Latest lists the followed show's episode; its row downloads it into the library.
            activity.back()
            activity.backTo("What people are listening to")
            activity.tap("Latest")
            activity.tap("Download episode")
            activity.await("Queued")
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("podcast-download|${ExamplePluginFiles.ID}:Pilot").get().single()
            WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
            activity.await("Saved")
            assertEquals(1, FileMediaStore.rows.values.last().getAsInteger("is_podcast"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun searchFindsWhatWasSaidInAnEpisode() {
        PodcastTranscriptTest().install(app)
        val activity = start()
        activity.tap("Podcasts")
        activity.await("What people are listening to")
        activity.tap("Search")
        activity.await("Search shows, episodes")
        val field = semanticsNodes(activity.window.decorView).first { it.config.getOrNull(SemanticsProperties.EditableText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("roses"))
        ShadowLooper.idleMainLooper()
        field.config[SemanticsActions.OnImeAction].action!!.invoke()
        activity.tap("Transcripts")
        activity.await("Welcome back. Today we prune roses.")
        assertTrue(activity.texts().toString(), "Roses" in activity.texts())
    }

    /** A directory whose one show lists Tulips, then Roses (which has a transcript); both play [AUDIO]'s address. */
    class GardenPlugin : DylaPlugin, PodcastDirectory {
        private val show = PodcastShow("g1", "Garden Hour")
        private val audio get() = System.getProperty(AUDIO).orEmpty()
        private val episodes get() = listOf(
            PodcastEpisode("e1", "g1", "Garden Hour", "Tulips", audio),
            PodcastEpisode("e2", "g1", "Garden Hour", "Roses", audio, durationSec = 60, hasTranscript = true),
        )
        override fun onCreate(context: PluginContext) {}
        override suspend fun searchShows(text: String, page: Int) = PodcastPage(listOf(show), page, false)
        override suspend fun show(showId: String) = show
        override suspend fun episodes(showId: String, page: Int) = PodcastPage(episodes, page, false)
        override suspend fun searchEpisodes(text: String, page: Int) = PodcastPage(episodes, page, false)
        override suspend fun categories() = emptyList<PodcastCategory>()
        override suspend fun browse(category: String?, sort: ShowSort, page: Int) = PodcastPage(listOf(show), page, false)
        override suspend fun transcript(episodeId: String) = "Welcome back. Today we prune roses.".takeIf { episodeId == "e2" }
    }

    @Test
    fun nowPlayingRunsTheEpisodeAndShowsItsTranscriptAndTheTabsBarNamesIt() {
        // A 60 s episode on this machine, from a directory installed as an install leaves it.
        val audio = writeTestWav(folder.newFile("garden.wav"), 60000, rate = 8000).readBytes()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/garden.wav") { ex -> ex.sendResponseHeaders(200, audio.size.toLong()); ex.responseBody.use { it.write(audio) } }
            start()
        }
        try {
            System.setProperty(AUDIO, "http://127.0.0.1:${server.address.port}/garden.wav")
            val id = "org.test.garden"
            val json = """{"id":"$id","name":"Garden","version":1,"versionName":"1","apiLevel":1,"entry":"${GardenPlugin::class.java.name}","capabilities":["podcasts"]}"""
            val paths = PluginPaths(app.filesDir, app.cacheDir)
            val classFile = GardenPlugin::class.java.name.replace('.', '/') + ".class"
            ZipOutputStream(File(paths.resolveInstalledFile(1, id).apply { mkdirs() }.also { File(it, "plugin.json").writeText(json) }, "classes.dex").outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry(classFile))
                zip.write(GardenPlugin::class.java.classLoader!!.getResourceAsStream(classFile)!!.readBytes())
            }
            CatalogFile.write(paths.stateFile, PluginState(mapOf(id to StorePluginEntry(PluginManifest.parse(json), true, 1L))))
            val (activity, player) = startPlaying()

            // The show, followed (the tab's bar names episodes of followed shows), then its second episode.
            activity.tap("Podcasts")
            activity.tap("Trending")
            activity.tap("Garden Hour")
            activity.tap("Follow")
            activity.await("Following")
            activity.tap("Roses")
            awaitMain("the episode playing", { activity.texts() }) { player.isPlaying && "Playback speed 1\u00d7" in activity.texts() }

            // Its controls: pause and play, 30 s on and 15 s back, the next speed; then its transcript.
            activity.tap("Pause")
            awaitMain("the pause", { activity.texts() }) { !player.isPlaying && "Play" in activity.texts() }
            activity.tap("Play")
            awaitMain("playing again") { player.isPlaying }
            val at = player.currentPosition
            activity.tap("Forward 30 s")
            awaitMain("30 s on", { player.currentPosition }) { player.currentPosition >= at + 30_000 }
            val on = player.currentPosition
            activity.tap("Back 15 s")
            awaitMain("15 s back", { player.currentPosition }) { player.currentPosition in on - 15_500..on - 13_000 }
            activity.tap("Playback speed 1\u00d7")
            activity.await("Playback speed 1.2\u00d7")
            activity.tap("Transcript")
            activity.await("Welcome back. Today we prune roses.")

            // Back to the page it was opened from: the show, whose bar names the episode playing.
            activity.back()
            awaitMain("the show's bar", { activity.texts() }) { activity.texts().count { it == "Roses" } == 2 }
            assertEquals(activity.texts().toString(), 1, activity.texts().count { it == "Tulips" })
        } finally {
            server.stop(0)
            System.clearProperty(AUDIO)
        }
    }

    companion object {
        /** The system property [GardenPlugin] reads its episodes' address from. */
        const val AUDIO = "garden.audio"

        init {
            // The app reads feeds over HTTPS: it trusts the test's loopback certificate; updates ask this machine only.
            System.setProperty("javax.net.ssl.trustStore", File("src/test/resources/loopback-tls.p12").absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("dyla.update.url", "http://127.0.0.1:1/public/api/app/latest")
        }
    }
}
