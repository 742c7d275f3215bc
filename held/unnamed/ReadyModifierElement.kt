package unnamed

import kotlinx.coroutines.CompletableDeferred

class ReadyModifierElement : NodeElement() {
    var node: ReadyModifierNode? = null
    var deferred: CompletableDeferred<Unit>? = null

    override fun create(): UiNode = ReadyModifierNode(this)

    // Nothing to carry over to an existing node.
    override fun update(target: UiNode) {
    }

    // Compared by identity only.
    override fun equals(other: Any?): Boolean = other === this

    /**
     * A constant agrees with identity equality, since equal objects only need equal hashes.
     */
    override fun hashCode(): Int = 234
}
