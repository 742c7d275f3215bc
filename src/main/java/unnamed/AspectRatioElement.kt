/*
 * Compose modifier element carrying one positive ratio, which create puts on a new AspectRatioNode
 * and update copies onto an existing one.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement

private class AspectRatioElement(
    private val aspectRatio: Float,
) : ModifierNodeElement<AspectRatioNode>() {

    init {
        // Zero, negative and NaN ratios all fail here, since each compares false against zero.
        require(aspectRatio > 0f) { "aspectRatio $aspectRatio must be > 0" }
    }

    override fun create() = AspectRatioNode().also { it.aspectRatio = aspectRatio }

    override fun update(node: AspectRatioNode) {
        node.aspectRatio = aspectRatio
    }

    override fun equals(other: Any?) =
        other is AspectRatioElement && aspectRatio == other.aspectRatio

    // The trailing term hashes a flag that is always false.
    override fun hashCode() = aspectRatio.hashCode() * 31 + false.hashCode()
}
