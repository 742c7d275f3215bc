package unnamed

import android.content.Intent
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

    @After fun stop() { feeds.close(); directory?.stop() }

    private fun start(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        activity.model.saveName("Ada")
        activity.await("Music")
        return activity
    }

    private val MainActivity.model get() = viewModelDelegate.value as MainViewModel



    /** Runs the main looper until one of the texts shown holds [text] (or, with [gone], none does). */
    private fun MainActivity.await(text: String, gone: Boolean = false) =
        awaitMain(text, { texts() }) { texts().any { text in it } != gone }

    private fun MainActivity.tap(text: String) {
        await(text)
        // The row around the text takes the tap.
        val node = semanticsNodes(window.decorView).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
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

    companion object {
        init {
            // The app reads feeds over HTTPS: it trusts the test's loopback certificate; updates ask this machine only.
            System.setProperty("javax.net.ssl.trustStore", File("src/test/resources/loopback-tls.p12").absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("dyla.update.url", "http://127.0.0.1:1/public/api/app/latest")
        }
    }
}
