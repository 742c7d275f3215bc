package com.garmetix.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.playback.DylaPlaybackService
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.DatabaseComponent
import unnamed.ExamplePluginFiles
import unnamed.FloatAudioTrackShadow
import unnamed.LocalCatalogServer
import unnamed.MainViewModel
import unnamed.Message2
import unnamed.ModelDownloader2
import unnamed.PlayingState
import unnamed.RadioStyle
import unnamed.TrackConversions
import unnamed.awaitMain
import unnamed.semanticsNodes
import unnamed.texts
import unnamed.bindPlaybackService
import unnamed.insertTestSongs
import unnamed.startConnected

/** Settings > Personal DJ turns the offline radio host on; while Auto-DJ plays, it reads the plugin's break over ducked music. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp", shadows = [FloatAudioTrackShadow::class])
class PersonalDjTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private var service: ServiceController<DylaPlaybackService>? = null
    private var server: LocalCatalogServer? = null

    @After fun stop() { service?.destroy(); server?.stop() }

    @Test
    fun turnedOnInSettingsTheHostReadsThePluginsBreakOverDuckedMusic() {
        // Piper Amy's packs on the device, the example plugin's breaks from this machine, and a style this build doesn't know.
        for ((name, tokens) in listOf("piper-espeak" to null, "piper-amy-low" to "h 20\ne 11\nl 23\no 27\nt 30\nr 31\n  3\n")) {
            val dir = ModelDownloader2(app).packDir(name).apply { mkdirs() }
            tokens?.let { File(dir, "tokens.txt").writeText(it); File(dir, "model.onnx").writeText("vits") }
            File(dir, ".complete").createNewFile()
        }
        File(tmp.root, "breaks").writeText("b1\tAnna\tHello there. Back to the music\n")
        server = LocalCatalogServer(tmp.root).start()
        ExamplePluginFiles.placeInstalled(app)
        app.getSharedPreferences("plugin-settings-${ExamplePluginFiles.ID}", Context.MODE_PRIVATE).edit().putString("server", server!!.baseUrl).commit()
        app.getSharedPreferences("offline-radio-v1", Context.MODE_PRIVATE).edit().putString("style", "Chatty").commit()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(app.workerFactory).build())

        // The app plays two library tracks through the playback service.
        service = bindPlaybackService(app)
        val db = (app.generatedComponent() as DatabaseComponent).databaseProvider.get()
        insertTestSongs(db, tmp.root)
        val (activity, controller) = startConnected(app)
        val model = activity.viewModelDelegate.value as MainViewModel
        controller.run {
            setMediaItems((1L..2L).map { TrackConversions.toMediaEntry(runBlocking { db.trackDao().findById(it) }!!)!! })
            prepare()
            play()
        }

        // Settings > Personal DJ: the unknown style left the host off; Piper Amy for its talk and the news, then on.
        activity.await("Settings")
        activity.click("Settings")
        activity.click("Personal DJ")
        activity.await("Offline host off")
        val host = service!!.get().radio
        assertEquals(RadioStyle.Off, host.stateFlow.value.style)
        activity.click("Piper Amy · low", 0)
        activity.click("Piper Amy · low", 1)
        activity.click("Offline radio host")
        activity.await("Piper Amy · low ready · offline VITS")

        // The service's ducker, watched; Auto-DJ counts the track playing and asks for a break.
        val joined = host.audioDucker!!
        val ducks = mutableListOf<Boolean>()
        host.audioDucker = Message2 { ducks += it; joined.setDucked(it) }
        model.open(null)
        activity.click("Now Playing")
        activity.click("Auto DJ: Off")
        // The engine has run since the app's start and while the host was set up: Auto-DJ still mixes into the next track
        // before the one playing ends, with no silence between them.
        val dj = service!!.get()
        var silent = false
        awaitMain("the mix", { dj.autoDj.stateFlow.value }, step = 100) {
            silent = silent || !dj.engine.deckIsPlaying(0) && !dj.engine.deckIsPlaying(1)
            dj.autoDj.stateFlow.value is PlayingState
        }
        assertFalse("nothing played before the mix", silent)
        var lowest = 1f
        var spoken = emptyList<String>()
        val watch = { if (host.stateFlow.value.live) lowest = minOf(lowest, host.volume); host.currentSession?.let { s -> spoken = s.lines.map { it.text } } }
        awaitMain("the break", { listOf(host.stateFlow.value, host.volume, ducks) }, step = 100) { watch(); ducks.isNotEmpty() }
        awaitMain("the music back", { listOf(host.stateFlow.value, host.volume, ducks) }, step = 100) { watch(); ducks == listOf(true, false) && host.volume == 1f }
        assertEquals(listOf("Hello there.", "Back to the music"), spoken)
        assertEquals(0f, lowest)
        assertEquals(RadioStyle.Lively, host.stateFlow.value.style)
    }

    private fun MainActivity.await(text: String) = awaitMain(text, { texts() }) { text in texts() }

    /** Clicks the [nth] text [text] shown, or the row around it. */
    private fun MainActivity.click(text: String, nth: Int = 0) {
        await(text)
        generateSequence(semanticsNodes(window.decorView).filter { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }[nth]) { it.parent }
            .firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick) }.action!!.invoke()
    }
}
