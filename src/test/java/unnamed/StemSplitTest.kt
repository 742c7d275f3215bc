package unnamed

import com.garmetix.engine.NativeAudioEngine
import com.garmetix.engine.NativeStemSplitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StemSplitTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun splitTrackPlaysTheStemsOnBothDecksAndResetResumesTheFullTrack() = runBlocking {
        val saved = System.getProperty("java.io.tmpdir")
        System.setProperty("java.io.tmpdir", tmp.root.path)
        try {
            NativeAudioEngine().use { engine ->
                val song = writeTestWav(File(tmp.root, "song.wav"), 5000)
                engine.deckLoad(song.path, 0, 48000, 2)
                engine.start()
                engine.deckSetPlaying(0, true)
                val stems = StemSplitManager(engine, NativeStemSplitter(), AudioSlotPlayer(engine), Dispatchers.IO)

                assertFalse(stems.splitTrack("art", "Notes", File(tmp.root, "notes.txt").apply { writeText("not audio") }))
                assertTrue(stems.state.value is SplitState.Failed)

                assertTrue(stems.splitTrack("art", "Song", song))
                assertEquals(SplitState.Live("Song", "art"), stems.state.value)
                assertEquals(240000L, engine.deckDurationFrames(1))
                assertTrue(engine.deckIsPlaying(0) && engine.deckIsPlaying(1))

                stems.reset(resumeFullTrack = true)
                assertEquals(SplitState.Idle, stems.state.value)
                assertEquals(0L, engine.deckDurationFrames(1))
                assertTrue(engine.deckIsPlaying(0))
            }
        } finally {
            System.setProperty("java.io.tmpdir", saved)
        }
    }
}
