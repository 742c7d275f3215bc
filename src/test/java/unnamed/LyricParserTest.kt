package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class LyricParserTest {
  @Test
  fun parsesTimedLinesInOrderAndFindsTheCurrentOne() {
    val lines = parseLyrics("[00:05.5]second\nno tag\n[00:01.05]first\n[00:09]\n[01:02.500]third")
    assertEquals(listOf(1050L to "first", 5500L to "second", 62500L to "third"), lines.map { it.timeMs to it.text })
    assertEquals(0, findLastIndexAtOrBefore(lines, 0))
    assertEquals(1, findLastIndexAtOrBefore(lines, 62499))
    assertEquals(-1, findLastIndexAtOrBefore(emptyList(), 10))
  }
}
