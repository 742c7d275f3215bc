package unnamed

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAudioEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AutoDjTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun autoDjMixesIntoTheNextPlayableTrackAndSkipsOneWhoseFileIsGone() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val db = Room.inMemoryDatabaseBuilder(context, DylaDatabase::class.java).build()
        val sql = db.openHelper.writableDatabase
        // track 2's file is missing: the Auto-DJ must pass it over
        for (id in 1..4) {
            val path = if (id == 2) File(tmp.root, "gone.wav").path else writeTestWav(File(tmp.root, "t$id.wav"), 3000).path
            sql.execSQL(
                "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (?, ?, '', ?, ?, ?, '', 3000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
                arrayOf<Any>(id, "h$id", path, "T$id", "A$id"),
            )
            sql.execSQL("INSERT INTO analysis (content_hash, schema_version, analysed_at_epoch_ms, bpm) VALUES (?, 6, 0, 120)", arrayOf<Any>("h$id"))
        }
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        NativeAudioEngine().use { engine ->
            val app = AppContext(db.analysisDao(), Dispatchers.IO)
            val planner = TransitionPlanner()
            val dj = PlaybackController(PlaybackEngine(engine), AudioSlotPlayer(engine), planner, TimingModel(planner), PlaybackConfig(), Dispatchers.Default)
            val opener = FetchTitleWork(app, 1L, 1).run() as Document
            engine.deckLoad(FetchTitleWork(app, 1L, 0).run() as String, 0, 48000, 2)
            engine.start()
            engine.deckSetPlaying(0, true)

            dj.start(scope, TrackSource(app, ConditionMapper(context, scope, Dispatchers.IO)), opener)
            val deadline = System.currentTimeMillis() + 10000
            while (dj.currentTrack?.id == 1L && System.currentTimeMillis() < deadline) Thread.sleep(50)
            val mixed = dj.currentTrack?.id
            assertTrue(mixed == 3L || mixed == 4L)
            assertTrue(engine.deckIsPlaying(1))

            // a skip fades into the one playable track not heard yet; back returns to the one skipped
            dj.skipToNext()
            assertEquals(7L - mixed!!, dj.currentTrack?.id)
            dj.goBack()
            assertEquals(mixed, dj.currentTrack?.id)

            dj.stop()
            assertEquals(IdleState, dj.stateView.value)
        }
        scope.cancel()
        db.close()
    }
}
