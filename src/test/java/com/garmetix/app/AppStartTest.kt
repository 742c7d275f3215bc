package com.garmetix.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.garmetix.analysis.LibraryAnalysisWorker
import com.garmetix.core.backup.BackupWorker
import com.garmetix.core.co.work.CoKnockWorker
import com.garmetix.core.importer.LinkImportWorker
import com.garmetix.core.pluginhost.PluginRefreshWorker
import com.garmetix.core.podcasts.PodcastDownloadWorker
import com.garmetix.core.update.UpdateWorker
import com.garmetix.enrichment.work.LyricsEnrichmentWorker
import com.garmetix.enrichment.work.MetadataEnrichmentWorker
import com.garmetix.playback.models.ModelDownloadWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import unnamed.awaitMain
import unnamed.semanticsNodes
import unnamed.texts
import unnamed.contrastOf
import unnamed.ColorSchemes
import unnamed.CoDestination
import unnamed.MainViewModel
import unnamed.MenuDestination
import unnamed.UpdateDestination

/**
 * The app as Android starts it: the manifest's application, then MainActivity from the launcher.
 * The profile store lives as long as the JVM, so the first-run test goes first (by name).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runner draws the screen
class AppStartTest {
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityController<MainActivity> {
        intent.setClassName(app, MainActivity::class.java.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private val MainActivity.model get() = viewModelDelegate.value as MainViewModel




    private fun MainActivity.click(text: String) = semanticsNodes(window.decorView)
        .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        .config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun startInjectsTheApplicationAndMakesEachWorkerThroughTheFactoryMap() {
        assertTrue(app.injected)
        val factory = app.workManagerConfiguration.workerFactory
        val workers = listOf(
            BackupWorker::class.java, CoKnockWorker::class.java, LibraryAnalysisWorker::class.java, LinkImportWorker::class.java,
            LyricsEnrichmentWorker::class.java, MetadataEnrichmentWorker::class.java, ModelDownloadWorker::class.java,
            PluginRefreshWorker::class.java, PodcastDownloadWorker::class.java, UpdateWorker::class.java,
        )
        // None has a (Context, WorkerParameters) constructor: each is made by its assisted factory.
        for (type in workers) {
            val worker: ListenableWorker = TestListenableWorkerBuilder.from(app, type).setWorkerFactory(factory).build()
            assertEquals(type, worker.javaClass)
        }
        // The startup hooks scheduled the Co knocks.
        val knocks = WorkManager.getInstance(app).getWorkInfosForUniqueWork("dyla-co-knocks").get()
        assertEquals(1, knocks.size)
    }

    @Test
    fun firstRunShowsTheWelcomePageThenTheHomeMenu() {
        val activity = launch().get()
        awaitMain("the welcome page", { activity.texts() }) { "Welcome to Dyla." in activity.texts() }
        assertTrue("What should we call you?" in activity.texts())
        // Once faded in, its texts and button read on the skin's panel (4.5:1).
        awaitMain("the page's entrance", { activity.contrastOf("DYLA") }) { activity.contrastOf("DYLA") >= 4.5 }
        activity.texts().filter { it.isNotBlank() }.forEach { assertTrue(it, activity.contrastOf(it) >= 4.5) }
        activity.model.saveName("Ada")
        awaitMain("the home menu", { activity.texts() to activity.model.uiState.value }) { "Music" in activity.texts() }
        // The list composes the rows that fit on the screen.
        assertTrue(listOf("NOVA", "Playlists", "Artists").all { it in activity.texts() })
    }

    @Test
    fun intentsOpenCoTheUpdateScreenOrSayThereWasNoLink() {
        val controller = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/co/i#TOKEN_1")))
        val model = controller.get().model
        assertEquals(CoDestination, model.destination.value)
        model.destination.value = null
        controller.newIntent(Intent().putExtra("com.garmetix.update.OPEN", true))
        assertEquals(UpdateDestination, model.destination.value)
        model.destination.value = null
        controller.newIntent(Intent().putExtra("com.garmetix.co.OPEN", "friend-1").putExtra("com.garmetix.co.OPEN_CHAT", true))
        assertEquals(CoDestination, model.destination.value)
        model.destination.value = null
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just words"))
        assertEquals("There was no link in what was shared", model.message.value)
        assertNull(model.destination.value)
        // Shared text with a link starts its import; with no package installed that reads it, the import says so.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hear this: https://music.example/track/1."))
        awaitMain("the import's answer", { model.message.value }) { model.message.value == "No installed package can import this link. Find one in Packages." }
    }

    @Test
    fun homeEntriesOpenTheirScreenBackReturnsAndASkinSwitchesTheLauncherAlias() {
        val activity = launch().get()
        activity.model.saveName("Ada")
        awaitMain("the home menu", { activity.texts() to activity.model.uiState.value }) { "Playlists" in activity.texts() }
        activity.click("Playlists")
        assertEquals(MenuDestination("Playlists"), activity.model.destination.value)
        awaitMain("the settings page") { "Music" !in activity.texts() }
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertNull(activity.model.destination.value)

        activity.model.onSelectSkin(ColorSchemes.MIDNIGHT.id)
        awaitMain("the midnight colours") { activity.model.skin.value == ColorSchemes.MIDNIGHT }
        val alias = ComponentName(app, "com.garmetix.app.Skin_midnight")
        awaitMain("the midnight launcher alias") {
            app.packageManager.getComponentEnabledSetting(alias) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }
    }

    @Test
    fun bootRunnerPrintsTheScreenAndWritesItsImage() {
        val png = java.io.File.createTempFile("start-screen", ".png").apply { delete() }
        System.setProperty("png", png.path)
        try {
            StartRunner().start()
        } finally {
            System.clearProperty("png")
        }
        // A PNG file begins with its 8-byte signature.
        assertEquals(0x89.toByte(), png.readBytes().first())
    }

    companion object {
        init {
            // The update check at start asks this machine only.
            System.setProperty("dyla.update.url", "http://127.0.0.1:1/public/api/app/latest")
        }
    }
}
