/*
 * Describes styled text, its fill and stroke paint, range, offset, blur and spacing as an
 * immutable value whose equals and hashCode cover all fourteen constructor fields.
 */
package unnamed

import androidx.compose.ui.graphics.Brush

class TextStyleSpec(
    val text: String,
    val spans: List<*>,
    val count: Int,
    val fillBrush: Brush?,
    val fillAlpha: Float,
    val strokeBrush: Brush?,
    val strokeWidth: Float,
    val strokeAlpha: Float,
    val startIndex: Int,
    val endIndex: Int,
    val offsetX: Float,
    val offsetY: Float,
    val blurRadius: Float,
    val spacing: Float,
) : StyleNode() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact class, so an instance of a subclass is never equal to one of this
        // class, which keeps equals symmetric.
        if (other == null || TextStyleSpec::class.java != other.javaClass) return false
        other as TextStyleSpec
        return text == other.text && fillBrush == other.fillBrush && fillAlpha == other.fillAlpha &&
            strokeBrush == other.strokeBrush && strokeWidth == other.strokeWidth &&
            strokeAlpha == other.strokeAlpha && startIndex == other.startIndex && endIndex == other.endIndex &&
            offsetX == other.offsetX && offsetY == other.offsetY && blurRadius == other.blurRadius &&
            spacing == other.spacing && count == other.count && spans == other.spans
    }

    /**
     * Any field added to equals needs a term here too, or equal specs could land in different hash
     * buckets.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + spans.hashCode()
        // A null brush contributes 0, matching equals, where two null brushes compare equal.
        result = 31 * result + (fillBrush?.hashCode() ?: 0)
        result = 31 * result + fillAlpha.hashCode()
        result = 31 * result + (strokeBrush?.hashCode() ?: 0)
        result = 31 * result + strokeWidth.hashCode()
        result = 31 * result + strokeAlpha.hashCode()
        result = 31 * result + startIndex.hashCode()
        result = 31 * result + endIndex.hashCode()
        result = 31 * result + offsetX.hashCode()
        result = 31 * result + offsetY.hashCode()
        result = 31 * result + blurRadius.hashCode()
        result = 31 * result + spacing.hashCode()
        result = 31 * result + count.hashCode()
        return result
    }
}
