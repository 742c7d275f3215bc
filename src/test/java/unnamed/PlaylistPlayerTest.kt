package unnamed

import android.content.Context
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAudioEngine
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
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
import org.robolectric.shadows.ShadowSystemClock

/** The playback queue (PlaylistPlayer) on the engine stand-in, with WAV tracks of the library. */
@RunWith(RobolectricTestRunner::class)
class PlaylistPlayerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, DylaDatabase::class.java).allowMainThreadQueries().build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val engine = NativeAudioEngine()

    @After
    fun close() {
        scope.cancel()
        engine.close()
        db.close()
    }

    private fun addTracks(vararg lengthsMs: Int) {
        val sql = db.openHelper.writableDatabase
        lengthsMs.forEachIndexed { i, ms ->
            val id = i + 1
            val path = writeTestWav(File(tmp.root, "t$id.wav"), ms).path
            sql.execSQL(
                "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (?, ?, '', ?, ?, 'A', '', ?, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
                arrayOf<Any>(id, "h$id", path, "T$id", ms),
            )
        }
    }

    private fun item(id: Long): MediaItem = TrackConversions.toMediaEntry(runBlocking { db.trackDao().findById(id) }!!)!!

    /** The player as the playback service builds it, without the streaming adapters. */
    private fun player(): PlaylistPlayer = playlistPlayer(context, db, engine, scope).also { p -> runUntil({ p.restoring }) { !p.restoring } }

    private fun ids(p: PlaylistPlayer) = (0 until p.mediaItemCount).map { p.getMediaItemAt(it).mediaId }

    @Test
    fun theQueuePlaysLibraryTracksAndTakesNextPreviousInsertAndSingle() {
        addTracks(3000, 3000, 3000)
        val p = player()
        p.setMediaItems(listOf(item(1), item(2)))
        p.prepare()
        p.play()
        idle()
        assertEquals(Player.STATE_READY, p.playbackState)
        assertTrue(engine.deckIsPlaying(0))
        // "play next" puts the track right after the current one
        p.playNextOrInsert(item(3), false)
        assertEquals(listOf("1", "3", "2"), ids(p))
        p.seekToNext()
        idle()
        assertEquals("3", p.currentMediaItem?.mediaId)
        assertTrue(engine.deckIsPlaying(0))
        p.seekToPreviousMediaItem()
        idle()
        assertEquals("1", p.currentMediaItem?.mediaId)
        assertTrue(p.playSingle(item(2)))
        assertEquals(listOf("2"), ids(p))
        // a queue item whose file has gone loads nothing and leaves the player idle
        File(tmp.root, "t1.wav").delete()
        p.setMediaItems(listOf(item(1)))
        idle()
        assertEquals(Player.STATE_IDLE, p.playbackState)
        assertTrue(!engine.deckIsPlaying(0))
    }

    @Test
    fun seekMovesTheDeckAndRepeatLoopsTheTrackOrWrapsTheQueue() {
        addTracks(3000, 3000)
        val p = player()
        p.setMediaItems(listOf(item(1), item(2)))
        p.prepare()
        p.play()
        idle()
        p.seekTo(1500)
        idle()
        val rate = p.getSampleRate()
        assertTrue(kotlin.math.abs(engine.deckPositionFrames(0) * 1000L / rate - 1500L) < 300L)
        // the end of a track with repeat-one plays it again from the start
        p.setRepeatMode(Player.REPEAT_MODE_ONE)
        idle()
        p.skipToNext()
        assertEquals(0, p.currentMediaItemIndex)
        assertTrue(engine.deckPositionFrames(0) * 1000L / rate < 300L)
        // with repeat-all the end of the last track goes back to the first
        p.setRepeatMode(Player.REPEAT_MODE_ALL)
        p.seekTo(1, 0L)
        idle()
        p.skipToNext()
        assertEquals(0, p.currentMediaItemIndex)
        assertTrue(p.isActivelyPlaying())
    }

    @Test
    fun aTrackThatEndsHandsOverToTheNextOneOnTheEngineClock() {
        addTracks(700, 3000)
        val p = player()
        p.setMediaItems(listOf(item(1), item(2)))
        p.prepare()
        p.play()
        runUntil({ listOf(p.currentMediaItemIndex, p.currentPosition) }) { p.currentMediaItemIndex == 1 }
        assertTrue(p.isActivelyPlaying())
    }

    @Test
    fun theSavedQueueComesBackInTheNextPlayer() {
        addTracks(3000, 3000, 3000)
        val p = player()
        p.setMediaItems(listOf(item(1), item(2), item(3)))
        p.seekTo(2, 1200L)
        p.prepare()
        idle()
        p.saveState()
        val restored = player()
        assertEquals(listOf("1", "2", "3"), ids(restored))
        assertEquals(2, restored.currentMediaItemIndex)
        assertTrue(kotlin.math.abs(restored.currentPosition - 1200L) < 300L)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper with the clock moving until [done]. */
    private fun runUntil(what: () -> Any?, done: () -> Boolean) {
        repeat(3000) {
            idle()
            if (done()) return
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        throw AssertionError("timed out: ${what()}")
    }
}
