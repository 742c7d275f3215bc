package unnamed

import android.app.Notification
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.app.DylaApplication
import com.garmetix.app.MainActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A link pasted into the paste-link screen, from the app's start: looked up, previewed, the chosen tracks imported. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1100dp")
class PasteLinkScreenTest {
    @get:Rule val folder = TemporaryFolder()
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private lateinit var server: LocalCatalogServer

    @Before
    fun setUp() {
        server = startLinkImports(app, folder.root)
    }

    @After
    fun tearDown() = server.stop()

    private fun MainActivity.await(text: String) = awaitMain(text, { texts() }) { text in texts() }

    private fun MainActivity.node(text: String) = semanticsNodes(window.decorView)
        .last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

    private fun MainActivity.tap(text: String) {
        await(text)
        // A row's text, or the clickable row holding it.
        generateSequence(node(text)) { it.parent }.mapNotNull { it.config.getOrNull(SemanticsActions.OnClick) }.first().action!!.invoke()
    }

    private fun MainActivity.type(text: String) = semanticsNodes(window.decorView)
        .first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

    private fun startOnPasteLink(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup().get()
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        activity.tap("Settings")
        activity.tap("Link import")
        activity.tap("Paste a link")
        activity.await("Nothing is downloaded until you choose the tracks")
        return activity
    }

    @Test
    fun aPastedPlaylistLinkIsPreviewedAndItsChosenTrackImportedAndALinkNoPackageReadsIsTold() {
        File(folder.root, "playlist/mix/index").apply { parentFile!!.mkdirs() }.writeText("Mix\n7\tSong\tBand\t1000\n8\tTune\tBand\t2000\n")
        File(folder.root, "playlist/mix/7").writeText("audio7")
        File(folder.root, "playlist/mix/8").writeText("audio8")
        val activity = startOnPasteLink()

        // The harmless mistake: a link no installed package reads; Continue stays off.
        activity.type("https://music.example/track/1")
        activity.await("No installed package imports this link. Find one in Packages.")
        assertTrue(activity.node("Continue").config.contains(SemanticsProperties.Disabled))

        // Cleared, then a shared sentence pasted from the clipboard: its link is looked up.
        activity.tap("\u2715")
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "Hear this: ${server.baseUrl}/playlist/mix."))
        activity.tap("Paste")
        activity.await("Imports with Example plugin")
        activity.tap("Continue")
        activity.await("Import 2 of 2")
        activity.tap("Tune")
        activity.tap("Import 1 of 2")

        val work = WorkManager.getInstance(app)
        val id = work.getWorkInfosForUniqueWork("dyla-link-import").get().single().id
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
        activity.await("Mix imported")
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(id).get()!!.state)
        assertEquals(listOf("Song - Band.mp3"), TestMediaStore.entries.map { it.file.name })
        // The import ran in the foreground with its notification.
        val notes = generateSequence { shadowOf(app).nextStartedService }
            .mapNotNull { it.getParcelableExtra<Notification>("KEY_NOTIFICATION") }.toList()
        assertEquals("Importing Mix", notes.first().extras.getString(Notification.EXTRA_TITLE))

        // The track in the library.
        activity.tap("Done")
        activity.tap("Songs")
        activity.await("Song")
    }

    @Test
    fun aLinkWithNothingToImportIsToldAndAnImportWhoseTracksAllFailSaysWhy() {
        File(folder.root, "playlist/empty/index").apply { parentFile!!.mkdirs() }.writeText("Empty\n")
        File(folder.root, "playlist/gone/index").apply { parentFile!!.mkdirs() }.writeText("Gone\n9\tLost\tBand\t1000\n")
        val activity = startOnPasteLink()
        activity.type("${server.baseUrl}/playlist/empty")
        activity.await("Imports with Example plugin")
        activity.tap("Continue")
        activity.await("There is nothing to import at that link.")
        activity.tap("Back")
        activity.await("Nothing is downloaded until you choose the tracks")
        activity.type("${server.baseUrl}/playlist/gone")
        activity.await("Imports with Example plugin")
        activity.tap("Continue")
        activity.tap("Import 1 of 1")
        val work = WorkManager.getInstance(app)
        val id = work.getWorkInfosForUniqueWork("dyla-link-import").get().single().id
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
        activity.await("Lost: 404")
        assertEquals(WorkInfo.State.FAILED, work.getWorkInfoById(id).get()!!.state)
        assertTrue(TestMediaStore.entries.isEmpty())
    }
}
