/*
 * Describes one caption track. The hash mixes lrc, lines, language and generated with factor 31,
 * and equality still covers all four fields.
 */
package unnamed

/** 자막 트랙 하나. */
data class CaptionTrack(val lrc: String, val lines: Int, val generated: Boolean, val language: String) {
    override fun hashCode(): Int {
        var result = lrc.hashCode()
        result = result * 31 + lines
        result = result * 31 + language.hashCode()
        return result * 31 + generated.hashCode()
    }

    override fun toString(): String = "Captions(lrc=$lrc, lines=$lines, language=$language, generated=$generated)"
}
