/*
 * A Compose modifier element that gives a layout node a hover pointer icon, with
 * overrideDescendants always false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import androidx.compose.ui.input.pointer.PointerHoverIconModifierNode as PointerHoverIconNode
import androidx.compose.ui.input.pointer.PointerIcon as HoverIcon
import androidx.compose.ui.node.ModifierNodeElement

internal class PointerHoverIconElement(
    val icon: HoverIcon,
) : ModifierNodeElement<PointerHoverIconNode>() {

    /**
     * Equality and hashCode depend on icon alone, so Compose treats two elements with equal icons
     * as unchanged. A different icon reaches the existing node through update rather than through
     * a new create.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PointerHoverIconElement) return false
        return icon == other.icon
    }

    override fun create(): PointerHoverIconNode {
        return PointerHoverIconNode(icon, false)
    }

    override fun update(node: PointerHoverIconNode) {
        val newIcon = icon
        if (node.icon != newIcon) {
            node.icon = newIcon
        }
    }

    override fun hashCode(): Int {
        return icon.hashCode() * 31 + false.hashCode()
    }

    override fun toString(): String {
        return "PointerHoverIconModifierElement(icon=$icon, overrideDescendants=false)"
    }
}
