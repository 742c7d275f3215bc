/*
 * Turns song and video titles into comparable word lists and scores how well a video matches a
 * song. normalizeTitle folds accents, case and punctuation into space-separated words, and
 * tokenize drops one-letter words that hold no digit. similarity counts the share of one word list
 * found in the other, either exactly or by edit distance.
 */
package unnamed

import java.text.Normalizer
import java.util.Locale

object MusicTitleUtils {
  /**
   * Drops a bracketed tag that names a remaster, a featured artist, or an explicit, clean or bonus
   * edition, e.g. "Song (feat. X)" becomes "Song".
   */
  private val REMASTER_PARENS = Regex("""\s*[(\[][^)\]]*(remaster|feat\.?|ft\.|explicit|clean|bonus)[^)\]]*[)\]]""", RegexOption.IGNORE_CASE)
  /**
   * Cuts a dash-led remaster suffix and everything after it, e.g. "Song - 2011 Remaster" becomes
   * "Song".
   */
  private val REMASTER_TRAILING = Regex("""\s+-\s+(\d{4}\s+)?remaster(ed)?(\s+\d{4})?.*$""", RegexOption.IGNORE_CASE)

  fun findVersionWords(value: String): Set<String> {
    // Space padding lets an entry match only whole words, including two-word entries. Entries are
    // lowercase, so the input must already be normalized.
    val normalized = " ${value.replace(Regex("""[^\p{L}\p{N}]+"""), " ")} "
    return VERSION_WORDS.filter { normalized.contains(" $it ") }.toSet()
  }

  val VERSION_WORDS = listOf(
    "live", "concert", "cover", "covers", "karaoke", "instrumental", "remix", "rmx", "acoustic",
    "unplugged", "sped up", "speed up", "slowed", "reverb", "nightcore", "8d", "bass boosted",
    "lofi", "lo fi", "piano version", "guitar version", "tutorial", "lesson", "reaction",
    "full album", "mashup", "medley", "extended", "demo", "rehearsal", "tribute", "parody",
    "choir", "orchestra", "remake", "version",
  )

  /**
   * E.g. "A Day in the Life 2" yields [day, in, the, life, 2].
   */
  fun tokenize(value: String): ArrayList<String> =
    normalizeTitle(value)
      .split(' ')
      .filterTo(ArrayList()) { it.length > 1 || it.any(Char::isDigit) }

  /**
   * NFKD splits accented letters so their marks (Mn) can be removed, e.g. "Beyoncé!" becomes
   * "beyonce".
   */
  fun normalizeTitle(value: String): String =
    Normalizer.normalize(value, Normalizer.Form.NFKD)
      .replace(Regex("""\p{Mn}+"""), "")
      .lowercase(Locale.ROOT)
      .replace(Regex("""[^\p{L}\p{N}]+"""), " ")
      .trim()

  fun stripRemasterTag(value: String): String =
    value
      .replace(REMASTER_PARENS, "")
      .replace(REMASTER_TRAILING, "")
      .trim()
      .ifBlank { value }

  /**
   * Gives the share of left tokens matched in right, so it is not symmetric. An empty left gives
   * 0.0 rather than dividing by zero, and tokens under four letters must match exactly.
   */
  fun similarity(left: ArrayList<String>, right: ArrayList<String>): Double {
    if (left.isEmpty()) return 0.0
    return left.count { a ->
      right.any { b -> a == b || (minOf(a.length, b.length) >= 4 && fuzzyToken(a, b)) }
    }.toDouble() / left.size
  }

  fun isUsableTitle(value: String): Boolean {
    val normalized = normalizeTitle(value)
    return normalized.isNotBlank() &&
      normalized !in UNKNOWN_TITLES &&
      !normalized.startsWith("track ") &&
      !normalized.matches(Regex("""\d+"""))
  }

  /**
   * Computes Levenshtein distance in one row, with prev holding the diagonal cell. E.g. "colour"
   * and "color" differ by 1, which scores 1 - 1/6 ≈ 0.83 and passes 0.75.
   */
  private fun fuzzyToken(a: String, b: String): Boolean {
    val dp = IntArray(b.length + 1) { it }
    for (i in a.indices) {
      var prev = dp[0]
      dp[0] = i + 1
      for (j in b.indices) {
        val temp = dp[j + 1]
        dp[j + 1] = minOf(dp[j] + 1, dp[j + 1] + 1, prev + if (a[i] == b[j]) 0 else 1)
        prev = temp
      }
    }
    val score = 1.0 - dp[b.length].toDouble() / maxOf(a.length, b.length)
    return score >= 0.75
  }

  val UNKNOWN_TITLES = setOf(
    "unknown",
    "unknown artist",
    "unknown title",
    "untitled",
    "various artists",
    "va",
    "track",
  )
}

/** A search result weighed against a song: [score] orders the results, [isMatch] keeps it. */
class ScoredCandidate(val video: CandidateInfo, val score: Double, val isMatch: Boolean)

/** The video lasts as long as the song, give or take three seconds or 5 %. */
fun CandidateInfo.lastsAsLongAs(song: LocalSong): Boolean =
  kotlin.math.abs(durationMs - song.durationMs) <= maxOf(3_000L, song.durationMs / 20)

/**
 * Weighs [video] by how many of the song's title and artist words its title and channel hold; a
 * version word (live, remix, ...) the song's own title and album lack rules it out.
 */
fun MusicTitleUtils.score(video: CandidateInfo, titleWords: ArrayList<String>, artistWords: ArrayList<String>, songVersionWords: Set<String>, song: LocalSong): ScoredCandidate {
  val videoWords = tokenize("${video.title} ${video.channel}")
  val titleScore = similarity(titleWords, videoWords)
  val artistScore = similarity(artistWords, videoWords)
  val extraVersion = findVersionWords(normalizeTitle(video.title)) - songVersionWords
  /**
   * Closeness is 1.0 when the lengths are equal and falls by the gap as a share of the song's
   * length. coerceAtLeast avoids dividing by zero.
   */
  val closeness = 1.0 - kotlin.math.abs(video.durationMs - song.durationMs).toDouble() / song.durationMs.coerceAtLeast(1L)
  /**
   * Title counts twice. E.g. title 1.0, artist 0.5 and closeness 0.98 score 3.48, and pass as a
   * match when no extra version word appears.
   */
  return ScoredCandidate(video, 2 * titleScore + artistScore + closeness, titleScore >= 0.6 && artistScore >= 0.5 && extraVersion.isEmpty())
}
