package com.garmetix.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.HoldStep
import unnamed.writeTestWav
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeAudioEngineTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun deckPlaysAWavToItsEndAtTheDeckRate() {
        val wav = writeTestWav(File(tmp.root, "a.wav"), 400)
        NativeAudioEngine().use { engine ->
            assertFalse(engine.deckLoad(File(tmp.root, "missing.wav").path, 0, 48000, 2))
            assertTrue(engine.deckLoad(wav.path, 0, 48000, 2))
            assertEquals(19200L, engine.deckDurationFrames(0))
            assertTrue(engine.start())
            engine.deckSetRate(2f, 0)
            engine.deckSetPlaying(0, true)
            Thread.sleep(60)
            engine.deckSetPlaying(0, false)
            val pos = engine.deckPositionFrames(0)
            assertTrue("position $pos", pos in 4000L..19199L)
            Thread.sleep(30)
            assertEquals(pos, engine.deckPositionFrames(0))
            // a scheduled start at the next output frame resumes the deck; it then runs to its end
            engine.schedule(engine.timeline!!.outputFrame + 1, HoldStep(0))
            Thread.sleep(300)
            assertTrue(engine.hasFinishedDeck(0))
            assertFalse(engine.deckIsPlaying(0))
            assertEquals(19200L, engine.deckPositionFrames(0))
        }
    }
}
