package unnamed

// LRC lyric parsing: turns tagged LRC text into time-ordered Line entries, with a binary-search lookup by position and a time-tag check.

val timeTagRegex = "\\[(\\d{1,3}):(\\d{2})(?:[.:](\\d{1,3}))?](.*)$".toRegex()

// Index of the last line starting at or before positionMs; 0 if there is none, -1 for an empty list.
fun findLastIndexAtOrBefore(lines: List<Line>, positionMs: Long): Int {
  if (lines.isEmpty()) return -1
  var lo = 0
  var hi = lines.lastIndex
  // Stays 0 when positionMs is before the first line, so the first line is chosen.
  var result = 0
  while (lo <= hi) {
    val mid = (lo + hi) ushr 1
    if (lines[mid].timeMs <= positionMs) {
      result = mid
      lo = mid + 1
    } else {
      hi = mid - 1
    }
  }
  return result
}

fun hasTimeTag(s: String): Boolean = timeTagRegex.containsMatchIn(s)

fun parseLyrics(raw: String): List<Line> {
  val out = ArrayList<Line>()
  for (rawLine in raw.lines()) {
    val line = rawLine.trim()
    if (line.isEmpty()) continue
    val m = timeTagRegex.find(line) ?: continue
    val minute = m.groupValues[1].toIntOrNull() ?: continue
    val second = m.groupValues[2].toIntOrNull() ?: continue
    val frac = m.groupValues[3]
    val ms =
      when {
        // The fraction scales to milliseconds by digit count: ".5" gives 500, ".05" gives 50,
        // ".050" gives 50.
        frac.isEmpty() -> 0
        frac.length == 1 -> frac.toInt() * 100
        frac.length == 2 -> frac.toInt() * 10
        else -> frac.take(3).toInt()
      }
    val text = m.groupValues[4].trim()
    // Tags with no text after them add no Line.
    if (text.isEmpty()) continue
    // For example, "[01:02.50]" gives 60000 + 2000 + 500 = 62500 ms.
    out.add(Line(minute * 60_000L + second * 1_000L + ms, text))
  }
  // sortedBy is stable, so lines with equal times keep their order in the text.
  return out.sortedBy { it.timeMs }
}
