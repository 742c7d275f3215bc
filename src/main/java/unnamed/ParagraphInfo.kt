/*
 * Immutable record pairing paragraph intrinsics with its start and end indices. Equality and
 * hashing cover all three fields, so equal records behave the same in sets and maps.
 */
package unnamed

import androidx.compose.ui.text.ParagraphIntrinsics

class ParagraphInfo(
    val intrinsics: ParagraphIntrinsics,
    val startIndex: Int,
    val endIndex: Int
) {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is ParagraphInfo -> false
        intrinsics != other.intrinsics -> false
        startIndex != other.startIndex -> false
        endIndex != other.endIndex -> false
        else -> true
    }

    override fun hashCode(): Int {
        var result = intrinsics.hashCode()
        result = 31 * result + startIndex.hashCode()
        result = 31 * result + endIndex.hashCode()
        return result
    }

    /**
     * Prints the label `ParagraphIntrinsicInfo`, so logs show that name rather than the class
     * name.
     */
    override fun toString(): String =
        "ParagraphIntrinsicInfo(" + "intrinsics=$intrinsics, " + "startIndex=$startIndex, " + "endIndex=$endIndex" + ")"
}
