package unnamed

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAudioEngine
import com.garmetix.engine.NativeStemSplitter
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FloatAudioTrackShadow::class])
class AutoDjPlayerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, DylaDatabase::class.java).build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val engine = NativeAudioEngine()

    @After
    fun close() {
        scope.cancel()
        engine.close()
        db.close()
    }

    /** Runs the main looper with the clock moving until [done]. */
    private fun runUntil(state: () -> Any?, done: () -> Boolean) {
        repeat(4000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            Thread.sleep(4)
        }
        throw AssertionError("timed out: ${state()}")
    }

    @Test
    fun autoDjMixesIntoTheNextTrackThenTheHostSpeaksABreakAndASkipMovesOn() {
        val sql = db.openHelper.writableDatabase
        for (id in 1..3) {
            val path = writeTestWav(File(tmp.root, "t$id.wav"), 20000).path
            sql.execSQL(
                "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (?, ?, '', ?, ?, ?, '', 20000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
                arrayOf<Any>(id, "h$id", path, "T$id", "A$id"),
            )
            sql.execSQL("INSERT INTO analysis (content_hash, schema_version, analysed_at_epoch_ms, bpm) VALUES (?, 6, 0, 120)", arrayOf<Any>("h$id"))
        }
        // The host reads its break from a source that has one every track.
        val finished = mutableListOf<Boolean>()
        val card = BreakCard("b1", "Hello there", "Example", null, 1, listOf(BreakCard.Segment("Anna", "Hello there. Back to the music", 0)), emptyList(), emptyMap(), emptyList())
        val source = object : BreakProvider {
            override suspend fun loadBreak() = card
            override suspend fun finishBreak(key: String, heard: Boolean) { synchronized(finished) { finished.add(heard) } }
        }
        File(ModelDownloader2(context).packDir("piper-espeak").apply { mkdirs() }, ".complete").createNewFile()
        ModelDownloader2(context).packDir("piper-amy-low").apply { mkdirs() }.let { dir ->
            File(dir, "model.onnx").writeText("vits")
            File(dir, "tokens.txt").writeText("h 20\ne 11\nl 23\no 27\nt 30\nr 31\n  3\n")
            File(dir, ".complete").createNewFile()
        }
        context.getSharedPreferences("offline-radio-v1", Context.MODE_PRIVATE).edit()
            .putString("style", "Lively").putString("engine", "dyla:piper-amy").putString("news_engine", "dyla:piper-amy").commit()
        val host = OfflineRadioHost(context, engine, KokoroEngine(context), VoiceSynthesizer(context), null)
        host.runOnMainThread(RadioActionRunner(host, 1))
        runUntil({ host.stateFlow.value }) { host.stateFlow.value.active && !host.stateFlow.value.busy }

        val app = AppContext(db.analysisDao(), Dispatchers.IO)
        val planner = TransitionPlanner()
        val ratings = ConditionMapper(context, scope, Dispatchers.IO)
        val dj = PlaybackController(PlaybackEngine(engine), AudioSlotPlayer(engine), planner, TimingModel(planner), PlaybackConfig(), Dispatchers.Default)
        val events = EventLog(ratings)
        val coordinator = RadioBreakCoordinator(host, BreakProviders(source), scope)
        val player = AudioPlayer(dj, app, SessionStore(ArtStore(context), scope), ratings, events, host,
            StemSplitManager(engine, NativeStemSplitter(), AudioSlotPlayer(engine), Dispatchers.IO), unpluggedPlayer(context, engine, db, scope), coordinator, scope)

        // The seed plays near its end, as the player leaves it when Auto-DJ takes over.
        engine.deckLoad(File(tmp.root, "t1.wav").path, 0, 48000, 2)
        engine.deckSeek(0, 48000L * 17)
        engine.start()
        engine.deckSetPlaying(0, true)
        player.setRunning(true)
        assertTrue(host.playbackClock.playbackAllowed)
        // A track not in the library starts nothing.
        assertFalse(runBlocking { player.start(99L) })
        assertNull(player.scope)
        assertTrue(runBlocking { player.start(1L) })

        runUntil({ player.stateFlow.value }) { (player.stateFlow.value as? PlayingState)?.current?.id.let { it == 2L || it == 3L } }
        val mixed = player.position()!!
        assertTrue(engine.deckIsPlaying(1))
        assertEquals(1, coordinator.tracker.count)

        // 8 s after the mix the host speaks the break over music faded out, then brings it back.
        var lowest = 1f
        var lines = ""
        runUntil({ listOf(host.stateFlow.value, host.volume, finished) }) {
            if (host.stateFlow.value.live) lowest = minOf(lowest, host.volume)
            host.currentSession?.let { s -> lines = s.lines.joinToString(" ") { it.text } }
            synchronized(finished) { finished.isNotEmpty() } && host.volume == 1f
        }
        assertEquals("Hello there. Back to the music", lines)
        assertEquals(0f, lowest)
        assertEquals(listOf(true), finished)

        player.skipTrack()
        runUntil({ player.stateFlow.value }) { player.position() == 5L - mixed }
        assertEquals(PlaybackEndReason.Skipped, events.events.last().second)

        player.stop()
        assertEquals(IdleState, player.stateFlow.value)
        assertNull(player.scope)
        assertEquals(0, coordinator.tracker.count)
    }

    @Test
    fun unpluggedOfAYouTubeSongNeedsItsModelsButPlaysAKeptLibraryCopy() {
        val player = unpluggedPlayer(context, engine, db, scope)
        // The player the decks belong to plays what Unplugged hands it.
        player.setCallback(object : UnpluggedListener {
            override fun onUnpluggedStopped(sampleRate: Int, key: String?) {}
            override fun playAtRate(path: String, sampleRate: Int, speed: Double) = engine.deckLoad(path, 0, sampleRate, 2)
        })
        player.downloadYoutube("vid00000001", "Song", "Artist", 1000, tmp.root)
        runUntil({ player.publicState.value }) { player.publicState.value is Failed }
        assertEquals(Failed("Download Unplugged first"), player.publicState.value)
        assertFalse(player.isBusy)

        // A copy kept in the library from an earlier render needs no models.
        val copy = writeTestWav(File(tmp.root, "copy.wav"), 1000)
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (7, 'h7', '', ?, 'Song (Unplugged)', 'Artist', '', 1000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
            arrayOf<Any>(copy.path),
        )
        val key = UnpluggedPlayer.libraryKey("yt|vid00000001", EnsembleType.GUITAR)
        player.prefs.edit().putLong(key, 7L).putString("$key:meta", """{"capo":2,"bpm":96.0,"speed":1.0}""").commit()
        player.downloadYoutube("vid00000001", "Song", "Artist", 1000, tmp.root)
        runUntil({ player.publicState.value }) { player.isReady }
        assertEquals(UnpluggedPlaying("Song", copy.path, 2, 96f, 1.0, 0.0), player.publicState.value)
        assertEquals(48000L, engine.deckDurationFrames(0))
    }
}
