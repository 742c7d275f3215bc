package unnamed

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Test

class AudioPrintTest {
  @Test
  fun theSameRecordingLinesUpAtOffsetZero() {
    val r = Random(7)
    val words = IntArray(1200) { r.nextInt() }
    val m = AudioPrint(words).compareWith(AudioPrint(words.copyOf()))
    assertEquals(listOf(0.0, 0L), listOf(m.bitError, m.offsetMs))
  }
}
