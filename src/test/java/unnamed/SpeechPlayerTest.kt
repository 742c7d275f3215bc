package unnamed

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.media.AudioTrack
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowSystemClock

// Robolectric's AudioTrack takes byte writes only; this accepts the float writes SpeechPlayer makes.
@Implements(AudioTrack::class)
class FloatAudioTrackShadow : ShadowAudioTrack() {
    @Implementation
    protected fun native_write_float(data: FloatArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int = size
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FloatAudioTrackShadow::class])
class SpeechPlayerTest {
    @Test
    fun playsEveryPieceAndReportsEachLineOnceAsPlaybackPassesIt() {
        val chunks = arrayListOf(FloatArray(2400) { 0.2f }, FloatArray(2400) { -0.2f }, FloatArray(2400) { 0.1f })
        val timeline = SpeechTimeline(longArrayOf(3600, 7200, 9600), intArrayOf(1200, 1200, 0), intArrayOf(0, 0, 1))
        val markers = mutableListOf<Int>()
        var tracks = 0
        val speaking = Thread { SpeechPlayer(24000).speak(chunks, timeline, { false }, { if (it != null) tracks++ }, { markers += it }) }
        speaking.start()
        while (speaking.isAlive) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            Thread.sleep(2)
        }
        assertEquals(listOf(0, 1), markers)
        assertEquals(1, tracks)

        // A timeline for two pieces does not fit three.
        val wrong = SpeechTimeline(longArrayOf(3600, 7200), intArrayOf(0, 0), intArrayOf(0, 1))
        val error = runCatching { SpeechPlayer(24000).speak(chunks, wrong, { false }, {}, {}) }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException)
    }
}
