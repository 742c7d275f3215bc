package unnamed

import com.garmetix.engine.NativeAudioEngine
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
class CrossfadeTest {
    @get:Rule val tmp = TemporaryFolder()

    // 60 s at 1000 samples/s with a bar every 2 s (120 BPM in 4/4)
    private fun doc(id: Long, tempo: Float, key: String) = Document(
        id, "T$id", "A$id", 60_000, 1000, tempo, LongArray(30) { it * 2000L }, key, -10f, -2f, 0, 60_000, null, null,
    )

    @Test
    fun plansBlendOrFadeAndTheSlotPlayerCrossfadesToTheNextDeck() {
        val planner = TransitionPlanner()
        val blend = planner.planTransition(doc(1, 120f, "8A"), doc(2, 122f, "Am"), 1f, 0f)
        assertEquals(TransitionType.RollingBlend, blend.type)
        assertEquals(8, blend.lengthBars)
        assertEquals(40_000L, blend.outPointSamples)
        val fade = planner.planTransition(doc(1, 120f, "8A"), doc(2, 122f, "3B"), 1f, 0f)
        assertEquals(TransitionType.FadeThrough, fade.type)
        assertTrue(fade.reasons.any { "clash" in it })

        NativeAudioEngine().use { engine ->
            val slots = AudioSlotPlayer(engine)
            assertTrue(engine.deckLoad(writeTestWav(File(tmp.root, "a.wav"), 2000).path, 0, 48000, 2))
            engine.start()
            engine.deckSetPlaying(0, true)
            val plan = fade.withLengthSeconds(0.15)
            assertFalse(slots.enqueueClip(plan, File(tmp.root, "missing.wav").path, 48000, 44100))
            assertTrue(slots.enqueueClip(plan, writeTestWav(File(tmp.root, "b.wav"), 2000).path, 48000, 44100))
            assertFalse(engine.deckIsPlaying(1))
            slots.setFadeTarget(plan, 48000)
            assertEquals(1, slots.currentSlot)
            assertTrue(engine.isTransitionActive)
            assertTrue(engine.deckIsPlaying(1))
            Thread.sleep(300)
            assertFalse(engine.isTransitionActive)
            assertTrue(engine.deckPositionFrames(1) > 0)
        }
    }
}
