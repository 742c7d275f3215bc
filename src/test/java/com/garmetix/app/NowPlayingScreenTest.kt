package com.garmetix.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.session.MediaController
import androidx.test.core.app.ApplicationProvider
import com.garmetix.playback.DylaPlaybackService
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import unnamed.awaitMain
import unnamed.loopbackFiles
import unnamed.semanticsNodes
import unnamed.texts
import unnamed.DatabaseComponent
import unnamed.Failed
import unnamed.IdleState
import unnamed.PlayingState
import unnamed.SplitState
import unnamed.MainViewModel
import unnamed.MenuDestination
import unnamed.ModelDownloader2
import unnamed.TrackConversions
import unnamed.bindPlaybackService
import unnamed.insertTestSongs
import unnamed.startConnected

/** The home menu's "Now Playing" screen, on the playback service the app's controller plays through. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1100dp") // a tall phone: the home menu shows all its entries
class NowPlayingScreenTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private var service: ServiceController<DylaPlaybackService>? = null

    private val shown = mutableListOf<MainActivity>()

    // Sessions are registered by id for the whole JVM: the service ends with the test. So do its windows: a late frame
    // of one left composed ran in the next test's setup, whose text layout failed there with no ActivityThread.
    @After
    fun stop() {
        service?.destroy()
        shown.forEach { it.windowManager.removeViewImmediate(it.window.decorView) }
    }

    /**
     * Starts the playback service and the app on the home menu, with two 20 s library tracks queued
     * and playing through the app's controller; the first has stored LRC lyrics.
     */
    private fun start(shuffle: Boolean = false): Pair<MainActivity, MediaController> {
        service = bindPlaybackService(app)
        val db = (app.generatedComponent() as DatabaseComponent).databaseProvider.get()
        val sql = db.openHelper.writableDatabase
        insertTestSongs(db, tmp.root)
        sql.execSQL(
            "INSERT INTO lyrics (content_hash, plain_text, synced_lrc, offset_ms, provider, fetched_at, quality) VALUES (?, NULL, ?, 0, 'LRCLIB', 0, 'synced')",
            arrayOf<Any>("h1", "[00:00.00]first line\n[00:01.20]second line"),
        )
        val (activity, controller) = startConnected(app)
        shown += activity
        if (!shuffle) {
            controller.setMediaItems((1L..2L).map { TrackConversions.toMediaEntry(runBlocking { db.trackDao().findById(it) }!!)!! })
            controller.prepare()
            controller.play()
        }
        // The home menu's now-playing row names the track the controller plays.
        awaitMain("the home menu", { activity.texts() }) { "Now Playing" in activity.texts() && (shuffle || "Song 1" in activity.texts()) }
        activity.click(if (shuffle) "Shuffle" else "Now Playing")
        return activity to controller
    }

    @Test
    fun nowPlayingShowsTheTrackPositionAndLyricLineAndATapOnTheQueuePlaysThatEntry() {
        val (activity, player) = start()
        awaitMain("the playing track", { activity.texts() }) { listOf("Song 1", "Band", "first line", "Song 2").all { it in activity.texts() } }
        assertTrue(activity.texts().any { it.endsWith(" / 0:20") })
        // As the track plays, the position moves and the line sung at 1.2 s takes over.
        awaitMain("the second line", { activity.texts() }) { "second line" in activity.texts() }
        assertTrue(activity.texts().any { Regex("0:0[1-9] / 0:20").matches(it) })
        // A tap on the queue's second entry plays it; it has no stored lyrics, which the screen says.
        activity.click("Song 2")
        awaitMain("the second entry", { player.currentMediaItemIndex to activity.texts() }) {
            player.currentMediaItemIndex == 1 && "No lyrics yet" in activity.texts() && "second line" !in activity.texts()
        }
        assertTrue(player.isPlaying)
    }

    @Test
    fun playPauseNextPreviousTheUnpluggedDownloadAndTheLibraryListsRunFromNowPlaying() {
        val (activity, player) = start()
        awaitMain("the playing track", { activity.texts() }) { "Pause" in activity.texts() && player.isPlaying }
        activity.click("Pause")
        awaitMain("the pause", { activity.texts() }) { !player.isPlaying && "Play" in activity.texts() }
        activity.click("Play")
        awaitMain("playing again", { activity.texts() }) { player.isPlaying && "Pause" in activity.texts() }
        activity.click("Next")
        awaitMain("the next entry", { player.currentMediaItemIndex }) { player.currentMediaItemIndex == 1 }
        activity.click("Previous")
        awaitMain("the previous entry", { player.currentMediaItemIndex }) { player.currentMediaItemIndex == 0 }
        // This phone has no Unplugged models: their download is queued, and the screen says so.
        activity.click("Download Unplugged")
        awaitMain("the download", { activity.texts() }) { "Downloading Unplugged" in activity.texts() }
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("voice-models:unplugged").get().size)
        // The library's lists open from here; a message given on Now Playing stays there.
        activity.click("Artists")
        awaitMain("the artists", { activity.texts() }) { "\u2039 Now Playing" !in activity.texts() && "Band" in activity.texts() }
        assertTrue(activity.texts().toString(), "Downloading Unplugged" !in activity.texts())
    }

    @Test
    fun aNewUserOpensCoFromNowPlaying() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup().get().also { shown += it }
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        awaitMain("the home menu", { activity.texts() }) { "Now Playing" in activity.texts() }
        activity.click("Now Playing")
        awaitMain("Now Playing", { activity.texts() }) { "Co." in activity.texts() }
        activity.click("Co.")
        awaitMain("the Co page", { activity.texts() }) { "Co." in activity.texts() && "Enter a code" in activity.texts() }
    }

    @Test
    fun aMessageShowsOnThePageWhereItWasGivenAndNotOnTheNext() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)).setup()
        val activity = controller.get().also { shown += it }
        val model = activity.viewModelDelegate.value as MainViewModel
        model.saveName("Ada")
        awaitMain("the home menu", { activity.texts() }) { "Songs" in activity.texts() }
        // Shared text without a link: the home menu says so, and the next page does not.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just words"))
        awaitMain("the message", { activity.texts() }) { "There was no link in what was shared" in activity.texts() }
        activity.click("Songs")
        awaitMain("the songs", { activity.texts() }) { model.destination.value == MenuDestination("Songs") && "NOVA" !in activity.texts() }
        assertTrue(activity.texts().toString(), "There was no link in what was shared" !in activity.texts())
    }

    @Test
    fun shuffleFromTheHomeMenuPlaysTheLibraryThenStemsUnpluggedAndAutoDjRunOnTheTrackPlaying() {
        val (activity, player) = start(shuffle = true)
        awaitMain("the shuffled library playing", { player.mediaItemCount to activity.texts() }) {
            player.isPlaying && player.mediaItemCount == 2 && "0:20" in activity.texts().joinToString()
        }
        val model = activity.viewModelDelegate.value as MainViewModel
        val dj = service!!.get()
        val playing = player.currentMediaItem!!.mediaId.toLong()
        // Auto-DJ mixes from the track playing into the other one, and stops when turned off.
        activity.click("Auto DJ: Off")
        awaitMain("the mix", { dj.autoDj.stateFlow.value }) { (dj.autoDj.stateFlow.value as? PlayingState)?.current?.id == 3L - playing }
        // While it mixes, Previous is Auto-DJ's own: back to the track it mixed from.
        activity.click("Previous")
        awaitMain("Auto-DJ back", { dj.autoDj.stateFlow.value to player.currentMediaItem?.mediaId }) {
            (dj.autoDj.stateFlow.value as? PlayingState)?.current?.id == playing && player.currentMediaItem?.mediaId == "$playing"
        }
        activity.click("Auto DJ: On")
        awaitMain("Auto-DJ off", { dj.autoDj.stateFlow.value }) { dj.autoDj.stateFlow.value == IdleState && !model.autoDjOn.value }
        // Stems: the track playing splits onto both decks; turned off, the full track plays on. The track the session
        // names: Auto-DJ mixes on near the end of the one it went back to, which a loaded machine may reach before it stops.
        activity.click("Stems")
        awaitMain("the stems", { dj.stems.state.value to player.currentMediaItem?.mediaId }) {
            player.currentMediaItem?.mediaId.let { dj.stems.state.value == SplitState.Live("Song $it", "$it") }
        }
        activity.click("Full track")
        awaitMain("the full track", { dj.stems.state.value }) { dj.stems.state.value == SplitState.Idle }
        // Unplugged: its models are not downloaded yet, and the page says so until a later action here goes through.
        activity.click("Unplugged: Off")
        awaitMain("unplugged", { dj.unplugged.publicState.value to activity.texts() }) {
            dj.unplugged.publicState.value == Failed("Download Unplugged first") && "Download Unplugged first" in activity.texts()
        }
        activity.click("Next")
        awaitMain("the next track", { activity.texts() }) { "Download Unplugged first" !in activity.texts() }
        activity.click("Unplugged: Off")
        awaitMain("unplugged again", { activity.texts() }) { "Download Unplugged first" in activity.texts() }
        activity.click("Stems")
        awaitMain("the stems", { dj.stems.state.value to activity.texts() }) { dj.stems.state.value is SplitState.Live && "Download Unplugged first" !in activity.texts() }
    }

    @Test
    fun theServiceRadioHostFetchesItsNewsVoicePacksFromTheCatalogAtTheAppsStart() {
        // The catalog on this machine, named by the models setting; the host's default news voice is the Piper duo (low).
        val packs = listOf("piper-espeak", "piper-amy-low", "piper-ryan-low", "piper-lessac-low")
        val files = mutableMapOf<String, ByteArray>()
        val server = loopbackFiles(files)
        val base = "http://127.0.0.1:${server.address.port}"
        files += packs.associate { "/packs/$it/$it.onnx" to "voice $it".toByteArray() } + ("/models/manifest.json" to
            packs.joinToString(",", """{"version":1,"baseUrl":"$base/packs","packs":{""", "}}") { """"$it":{"title":"$it","bytes":${6 + it.length},"files":["$it.onnx"]}""" }.toByteArray())
        try {
            ShadowStatFs.registerStats(app.filesDir, 100_000, 50_000, 50_000)
            app.getSharedPreferences("dyla_models", android.content.Context.MODE_PRIVATE).edit().putString("catalog_url", "$base/models").commit()
            WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(app.workerFactory).build())
            start()
            val wm = WorkManager.getInstance(app)
            val name = "voice-models:" + packs.joinToString(",")
            awaitMain("the voice-pack work", { wm.getWorkInfosForUniqueWork(name).get() }) { wm.getWorkInfosForUniqueWork(name).get().isNotEmpty() }
            val id = wm.getWorkInfosForUniqueWork(name).get().single().id
            WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
            awaitMain("the download", { wm.getWorkInfoById(id).get() }) { wm.getWorkInfoById(id).get()!!.state.isFinished }
            assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfoById(id).get()!!.state)
            val store = ModelDownloader2(app)
            assertTrue(packs.all { store.hasPack(it) })
            assertEquals("voice piper-ryan-low", store.packDir("piper-ryan-low").resolve("piper-ryan-low.onnx").readText())
        } finally {
            server.stop(0)
        }
    }

    private fun MainActivity.click(text: String) = semanticsNodes(window.decorView)
        .last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        .config[SemanticsActions.OnClick].action!!.invoke()
}
