/*
 * Holds a fixed overscroll glow color and draw padding, both set in init, with value equality,
 * hashing and a readable string built from those two fields. Two instances compare equal only when
 * both the color and the padding match.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues as PaddingSpec
import androidx.compose.ui.graphics.Color
import unnamed.ComposeValues as ActionDispatcher
import unnamed.ComposeValues as Log2

class OverscrollConfiguration {
    val glowColor: Color
    val drawPadding: PaddingSpec

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so an object of any other class, or null, is never
        // equal.
        if (other?.javaClass != this.javaClass) return false
        other as OverscrollConfiguration
        if (this.glowColor == other.glowColor) {
            if (this.drawPadding == other.drawPadding) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result: Int = this.glowColor.hashCode()
        // Combines the two field hashes with the usual multiplier 31, consistent with equals.
        return result * 31 + this.drawPadding.hashCode()
    }

    override fun toString(): String {
        return "OverscrollConfiguration(glowColor=" + this.glowColor + ", drawPadding=" + this.drawPadding + ")"
    }

    init {
        this.glowColor = ActionDispatcher.toColor(0xFF666666L)
        this.drawPadding = Log2.paddingOf(0.0f, 3)
    }
}
