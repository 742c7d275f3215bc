package com.garmetix.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.writeTestWav
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeAnalyzerTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun findsTempoAndBarsOfAClickTrack() {
        val analyzer = NativeAnalyzer()
        assertNull(analyzer.analyzeFile(File(tmp.root, "missing.wav").path))
        val result = analyzer.analyzeFile(writeTestWav(File(tmp.root, "beat.wav"), 12_000, 44100, bpm = 128).path)!!
        assertEquals(128f, result.bpm, 2f)
        assertEquals(4, result.timeSignature)
        // bar starts are four beats (1.875 s) apart
        assertEquals(82_688.0, (result.beatPositions[2] - result.beatPositions[1]).toDouble(), 1_500.0)
        // 30 s tracks of other clicks: the beat, not two beats that line up as well
        for ((bpm, hz) in listOf(125 to 2000, 165 to 1000)) {
            val track = writeTestWav(File(tmp.root, "$bpm.wav"), 30_000, 44100, bpm, hz)
            assertEquals(bpm.toFloat(), analyzer.analyzeFile(track.path)!!.bpm, 2f)
        }
        // a 60 Hz kick on beats 1 and 3, a noise snare at 0.3 of it on 2 and 4: the beat, not the kick's two (read 70)
        val kickSnare = writeTestWav(File(tmp.root, "ks.wav"), 30_000, 44100, 140, 60, snare = 0.3)
        assertEquals(140f, analyzer.analyzeFile(kickSnare.path)!!.bpm, 2f)
    }
}
