/*
 * Modifier element carrying five values. create builds a PlaybackController from them, passing
 * null for its other three arguments, and update pushes the same values into an existing node.
 * equals compares all five fields, with edge compared by identity.
 */
package unnamed

internal class NodeElement2(
    val base: DraggableState,
    val edge: Orientation,
    val clip: Boolean,
    val fill: Boolean,
    val border: NodeValue?
) : ModifierNodeElement<PlaybackController>() {

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is NodeElement2) {
                if (base == other.base && edge === other.edge && clip == other.clip &&
                    fill == other.fill && border == other.border
                ) {
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun create(): PlaybackController {
        return PlaybackController(null, null, border, edge, null, base, clip, fill)
    }

    override fun update(node: PlaybackController) {
        node.update(null, null, border, edge, null, base, clip, fill)
    }

    /**
     * hashCode covers the same five fields that equals compares, so equal elements hash alike.
     * HashHelpers.mix folds in clip and then fill.
     */
    override fun hashCode(): Int {
        val seed = base.hashCode() * 31
        val mixed = HashHelpers.mix(HashHelpers.mix((edge.hashCode() + seed) * 961, 31, clip), 961, fill)
        val border = this.border
        return (mixed + (border?.hashCode() ?: 0)) * 31
    }
}
