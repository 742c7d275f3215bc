package com.garmetix.playback

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.app.DylaApplication
import com.garmetix.app.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import unnamed.DatabaseComponent
import unnamed.IdleState
import unnamed.MainViewModel
import unnamed.SessionCallback
import unnamed.SplitState
import unnamed.TrackConversions
import unnamed.UnpluggedPlaying
import unnamed.awaitMain
import unnamed.loopbackFiles
import unnamed.semanticsNodes
import unnamed.texts
import unnamed.writeTestWav
import unnamed.bindPlaybackService
import unnamed.insertTestSongs
import unnamed.startConnected

/** Auto-DJ, the stem split and Unplugged on the track playing, from the app's Now Playing screen through the service. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1100dp")
class PlaybackModesTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private lateinit var service: ServiceController<DylaPlaybackService>

    // Sessions are registered by id for the whole JVM: the service ends with the test.
    @After
    fun stop() {
        service.destroy()
    }

    /** The service and the app on Now Playing, two 20 s library tracks queued and the first playing from [fromMs]. */
    private fun start(fromMs: Long): Pair<MainActivity, MediaController> {
        service = bindPlaybackService(app)
        val db = (app.generatedComponent() as DatabaseComponent).databaseProvider.get()
        insertTestSongs(db, tmp.root)
        val (activity, controller) = startConnected(app)
        controller.setMediaItems((1L..2L).map { TrackConversions.toMediaEntry(runBlocking { db.trackDao().findById(it) }!!)!! }, 0, fromMs)
        controller.prepare()
        controller.play()
        awaitMain("the home menu", { activity.texts() }) { "Now Playing" in activity.texts() }
        activity.click("Now Playing")
        awaitMain("the first track", { activity.texts() }) { activity.title() == "Song 1" && controller.isPlaying }
        return activity to controller
    }

    /** The title Now Playing shows (the line under its heading). */
    private fun MainActivity.title() = texts().let { it.getOrNull(it.indexOf("\u2039 Now Playing") + 1) }

    private fun MainActivity.click(text: String) = semanticsNodes(window.decorView)
        .last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        .config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun afterAnAutoDjMixTheTrackMixedIntoIsShownStaysWhenAutoDjStopsAndIsTheOneSplit() {
        val (activity, controller) = start(fromMs = 15_000)
        val dj = service.get()
        activity.click("Auto DJ: Off")
        awaitMain("the mix", { dj.autoDj.stateFlow.value to activity.texts() }) { activity.title() == "Song 2" }
        assertEquals("2", controller.currentMediaItem?.mediaId)
        activity.click("Auto DJ: On")
        awaitMain("Auto-DJ off", { dj.autoDj.stateFlow.value }) { dj.autoDj.stateFlow.value == IdleState }
        assertEquals("Song 2", activity.title())
        // The stems are those of the track heard, from where it plays, and they play on.
        activity.click("Stems")
        awaitMain("the stems", { dj.stems.state.value }) { dj.stems.state.value == SplitState.Live("Song 2", "2") }
        assertTrue(dj.engine.deckIsPlaying(0) && dj.engine.deckIsPlaying(1) && dj.engine.deckPositionFrames(0) > 0)
    }

    @Test
    fun unpluggedRendersTheTrackPlayingWithModelsFromTheCatalogPlaysTheRenderingAndTurnedOffTheTrackPlaysOn() {
        // The model catalog on this machine, named by the models setting.
        val files = mutableMapOf<String, ByteArray>()
        val server = loopbackFiles(files)
        val base = "http://127.0.0.1:${server.address.port}"
        val catalog = { bytes: Int -> """{"version":1,"baseUrl":"$base/packs","packs":{"unplugged":{"title":"Unplugged","bytes":$bytes,"files":["vocals.onnx","accompaniment.onnx"]}}}""".toByteArray() }
        files["/models/manifest.json"] = catalog(99_999)
        files["/packs/unplugged/vocals.onnx"] = "vocal".toByteArray()
        files["/packs/unplugged/accompaniment.onnx"] = "music".toByteArray()
        try {
            ShadowStatFs.registerStats(app.filesDir, 100_000, 50_000, 50_000)
            shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 2L shl 30 })
            app.getSharedPreferences("dyla_models", Context.MODE_PRIVATE).edit().putString("catalog_url", "$base/models").commit()
            WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(app.workerFactory).build())
            val (activity, controller) = start(fromMs = 5_000)
            // The track waits while the models come: on a loaded machine that took longer than the 15 s left of it.
            controller.pause()
            val unplugged = service.get().unplugged
            // Without its models, the command's result carries Unplugged's own message (what the screen shows).
            val refused = controller.sendCustomCommand(SessionCommand(SessionCallback.UNPLUGGED, Bundle.EMPTY), Bundle().apply { putBoolean("on", true) })
            awaitMain("the refusal") { refused.isDone }
            assertEquals("Download Unplugged first", refused.get().extras.getString("message"))

            // With a wrong size for the pack in the catalog the download fails, and its message gives way to the failure.
            activity.click("Download Unplugged")
            awaitMain("the download's message", { activity.texts() }) { "Downloading Unplugged" in activity.texts() }
            val wm = WorkManager.getInstance(app)
            WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(wm.getWorkInfosForUniqueWork("voice-models:unplugged").get().single().id)
            awaitMain("the failure", { activity.texts() }) { "unplugged is 10 bytes, the catalog says 99999" in activity.texts() && "Downloading Unplugged" !in activity.texts() }

            // The models come from the catalog (Now Playing's download); its message goes once they are in.
            files["/models/manifest.json"] = catalog(10)
            activity.click("Download Unplugged")
            awaitMain("the download's message", { activity.texts() }) { "Downloading Unplugged" in activity.texts() }
            val id = wm.getWorkInfosForUniqueWork("voice-models:unplugged").get().single().id
            WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
            awaitMain("the models", { wm.getWorkInfoById(id).get() }) { wm.getWorkInfoById(id).get()!!.state.isFinished }
            assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfoById(id).get()!!.state)
            awaitMain("the models in", { activity.texts() }) { "Downloading Unplugged" !in activity.texts() && "Download Unplugged" !in activity.texts() }
            controller.play()
            awaitMain("playing again") { controller.isPlaying }

            // Unplugged from Now Playing: the track playing is rendered and its rendering plays on, from where it was.
            val engine = service.get().engine
            val heard = engine.deckPositionFrames(0)
            activity.click("Unplugged: Off")
            awaitMain("the rendering", { unplugged.publicState.value to activity.texts() }) { unplugged.publicState.value is UnpluggedPlaying && "Unplugged: On" in activity.texts() }
            val rendering = File((unplugged.publicState.value as UnpluggedPlaying).path)
            assertTrue(rendering.length() > 44 && rendering.parentFile!!.name == "unplugged")
            assertTrue(engine.deckIsPlaying(0) && engine.deckPositionFrames(0) >= heard)
            assertEquals(null, (activity.viewModelDelegate.value as MainViewModel).message.value)

            // Turned off, the track's own file (made 30 s long meanwhile, so the deck tells it from the 20 s rendering)
            // plays on from about where the rendering was heard.
            writeTestWav(File(tmp.root, "t1.wav"), 30_000)
            val rate = engine.getOutputStats().sampleRateHz
            val renderingAt = engine.deckPositionFrames(0)
            activity.click("Unplugged: On")
            awaitMain("the track back", { engine.deckDurationFrames(0) to activity.texts() }) { engine.deckDurationFrames(0) == 30L * rate && "Unplugged: Off" in activity.texts() }
            assertTrue(unplugged.publicState.value == unnamed.Idle && engine.deckIsPlaying(0))
            assertTrue("${engine.deckPositionFrames(0)} after $renderingAt", engine.deckPositionFrames(0) - renderingAt in 0L..rate.toLong())
        } finally {
            server.stop(0)
        }
    }
}
