/*
 * Hands an ItemAnimator to a DisappearingItemsNode: create stores it on a new node, and update
 * replaces it when a different animator arrives. Equality and hashing use only the animator, so an
 * element with an equal animator counts as unchanged.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement

class DisplayingDisappearingItemsElement(private val animator: ItemAnimator) : ModifierNodeElement<DisappearingItemsNode>() {

    override fun create(): DisappearingItemsNode = DisappearingItemsNode().also {
        it.animator = animator
    }

    override fun update(node: DisappearingItemsNode) {
        if (node.animator != animator) {
            // The animator is only swapped while the node is attached
            if (node.node.isAttached) {
                // The outgoing animator is cancelled and its animation cleared before the new one
                // is stored.
                node.animator.cancel()
                node.animator.animation = null
                node.animator = animator
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayingDisappearingItemsElement) return false

        if (animator != other.animator) return false

        return true
    }

    override fun hashCode(): Int {
        return animator.hashCode()
    }

    override fun toString(): String {
        return "DisplayingDisappearingItemsElement(animator=$animator)"
    }
}
