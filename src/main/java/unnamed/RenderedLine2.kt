/*
 * Pairs a line index with its PCM samples; toString prints the array's contents.
 */
package unnamed

data class RenderedLine2(
    @JvmField val lineIndex: Int,
    @JvmField val pcm: FloatArray,
) {
    override fun toString(): String = "Rendered(lineIndex=$lineIndex, pcm=${pcm.contentToString()})"
}
