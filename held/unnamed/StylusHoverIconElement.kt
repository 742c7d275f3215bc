/*
 * Builds and updates a StylusHoverIconNode whose icon is set from HoverIcons.stylusIcon, so only
 * touchBoundsExpansion varies between elements and equality and hashing depend on it alone. f
 * returns a new node, and h brings an existing node up to date.
 */
package unnamed

/**
 * Modifier element showing a fixed pointer icon while a stylus hovers.
 */
internal class StylusHoverIconElement(
    val touchBoundsExpansion: TimeSource2?,
) : fq3<StylusHoverIconNode>() {

    override fun f() = StylusHoverIconNode(
        HoverIcons.stylusIcon,
        touchBoundsExpansion,
    )

    override fun h(node: StylusHoverIconNode) {
        val icon = HoverIcons.stylusIcon
        if (node.icon != icon) {
            node.icon = icon
            // The changed icon is shown at once only when the cursor is already inside the node's
            // bounds.
            if (node.cursorInBounds) {
                node.displayIcon()
            }
        }
        // Copied every time, even when the icon did not change.
        node.touchBoundsExpansion = touchBoundsExpansion
    }

    override fun hashCode(): Int {
        // The icon is fixed, so its hash is a constant.
        val result = HashCombiner.combine(1022 * 31, 31, false)
        return result + (touchBoundsExpansion?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StylusHoverIconElement) return false
        if (touchBoundsExpansion != other.touchBoundsExpansion) return false
        return true
    }

    override fun toString(): String {
        return "StylusHoverIconModifierElement(" +
            "icon=${HoverIcons.stylusIcon}, overrideDescendants=" + false + ", " +
            "touchBoundsExpansion=$touchBoundsExpansion)"
    }
}
