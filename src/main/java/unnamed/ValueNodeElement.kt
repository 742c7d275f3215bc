/*
 * Element for a PendingRequestHandler node bound to a MutableInteractionSource; elements with
 * equal sources are equal.
 */
package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource as NodeValue
import androidx.compose.ui.node.ModifierNodeElement as fq3

internal class ValueNodeElement(
    val source: NodeValue,
) : fq3<PendingRequestHandler>() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueNodeElement) return false
        if (other.source != this.source) return false
        return true
    }

    override fun hashCode(): Int = this.source.hashCode() * 31

    override fun create(): PendingRequestHandler = PendingRequestHandler().apply {
        collector = this@ValueNodeElement.source
    }

    /**
     * Only a different source resets the node: pending work is cancelled before the new source is
     * stored, so nothing stays tied to the old one.
     */
    override fun update(node: PendingRequestHandler) {
        if (node.collector != this.source) {
            node.cancelPending()
            node.collector = this.source
        }
    }
}
