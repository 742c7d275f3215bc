/*
 * Turns plain text into LRC lyrics timed across a duration: invoke copies its three arguments into
 * a new instance and runs invokeSuspend at once, which never suspends. Each sentence gets a
 * timestamp proportional to the characters before it, and the result is null when the text is null
 * or blank or no positive duration is found.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function4
import unnamed.EpisodePlayerViewModel as HomeViewModel

public class LrcFormatter(
  public val host: HomeViewModel,
  completion: Continuation<Any?>?,
) : SuspendLambda(4, completion), Function4<String?, Long, EpisodeKey?, Continuation<Any?>, Any?> {
  public var text: String? = null
  public var durationMs: Long = 0L
  public var episodeInfo: EpisodeKey? = null

  public override fun invoke(
    p1: String?,
    p2: Long,
    p3: EpisodeKey?,
    p4: Continuation<Any?>,
  ): Any? {
    val inst = LrcFormatter(host, p4)
    inst.text = p1
    inst.durationMs = p2
    inst.episodeInfo = p3
    val it: Result<Unit> = Result.success(Unit)
    return inst.invokeSuspend(it)
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    val rawText: String? = text
    val dur: Long = durationMs
    val info: EpisodeKey? = episodeInfo
    result.getOrThrow()
    // A positive durationMs wins; otherwise the episode's durationSec times 1000 is used, else 0,
    // so 0 and 90 give 90000.
    val durationOrNull: Long? = if (dur > 0L) dur else null
    val durationMs: Long = durationOrNull ?: info?.info?.durationSec?.let { it * 1000L }
        ?: 0L
    if (rawText != null && rawText.isNotBlank() && durationMs > 0L) {
      val segments: Iterable<String> = splitSentences(rawText.replace('\n', ' '))
      var offset = 0
      var totalLength = 0
      for (segment in segments) {
        totalLength += segment.length
      }
      // At least 1 so the division below cannot divide by zero.
      val total: Int = totalLength.coerceAtLeast(1)
      val builder = StringBuilder()
      for (segment in segments) {
        // Each line is timed in proportion to the amount of text before it.
        val timeMs: Long = offset * durationMs / total
        builder.append('[')
        builder.append(timeMs / 60000L)
        builder.append(':')
        // For 125430 ms the tag written is [2:05.43].
        builder.append(String.format(Locale.ROOT, "%02d.%02d", timeMs / 1000L % 60L, timeMs / 10L % 100L))
        builder.append(']')
        // Brackets inside the text become parentheses so they cannot be read as timestamp tags.
        builder.append(segment.replace('[', '(').replace(']', ')'))
        builder.append('\n')
        offset += segment.length
      }
      return builder.toString()
    }
    return null
  }
}
