/*
 * Pairs a line index with its rendered float samples.
 */
package unnamed

import java.util.Arrays

internal class RenderedLine(
    val lineIndex: Int,
    val pcm: FloatArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The sample array is compared by reference.
        return other is RenderedLine && lineIndex == other.lineIndex && pcm == other.pcm
    }

    /**
     * Hashes the sample contents, so two lines with equal samples in separate arrays hash alike
     * even though they are unequal.
     */
    override fun hashCode(): Int = lineIndex.hashCode() * 31 + Arrays.hashCode(pcm)

    override fun toString(): String = "Rendered(lineIndex=$lineIndex, pcm=${Arrays.toString(pcm)})"
}
