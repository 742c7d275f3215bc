package unnamed

internal class PointerHoverIconElement(
    val icon: HoverIcon,
) : ModifierNodeElement<PointerHoverIconNode>() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PointerHoverIconElement) return false
        return icon == other.icon
    }

    override fun create(): PointerHoverIconNode {
        return PointerHoverIconNode(icon, null)
    }

    override fun update(node: PointerHoverIconNode) {
        val newIcon = icon
        // Equal icons leave the node untouched.
        if (node.owner != newIcon) {
            node.owner = newIcon
            if (node.invalidated) {
                node.resetOwnerIfNeeded()
            }
        }
    }

    /**
     * Equality and hash depend only on icon. The fixed false mirrors overrideDescendants in
     * toString.
     */
    override fun hashCode(): Int {
        return icon.hashCode() * 31 + false.hashCode()
    }

    override fun toString(): String {
        return "PointerHoverIconModifierElement(icon=$icon, overrideDescendants=false)"
    }
}
