/*
 * Describes a scroll-direction modifier node by eight settings. create builds a fresh
 * ScrollDirectionNode from them, and update pushes them into an existing node through
 * updateConfig. equals and hashCode decide whether two elements carry the same settings.
 */
package unnamed

internal class NodeElement(
    val scopeProvider: ScopeProvider?,
    val constraints: Constraints?,
    val contentValue: NodeValue?,
    val orientation: Orientation,
    val defaultNode: NodeRef?,
    val config: DraggableState,
    val reverseScroll: Boolean,
    val useAlternateNode: Boolean,
) : ModifierNodeElement<ScrollDirectionNode>() {

    override fun create(): ScrollDirectionNode {
        return ScrollDirectionNode().also {
            it.config = config
            it.orientation = orientation
            it.reverseScroll = reverseScroll
            it.constraints = constraints
            it.contentValue = contentValue
            it.scopeProvider = scopeProvider
            it.useAlternateNode = useAlternateNode
            it.defaultNode = defaultNode
        }
    }

    override fun hashCode(): Int {
        var result = config.hashCode()
        result = 31 * result + orientation.hashCode()
        result = 31 * result + reverseScroll.hashCode()
        // A constant false is mixed in as well. It depends on no field, so it shifts every hash
        // alike, and equal elements still hash equal.
        result = 31 * result + false.hashCode()
        result = 31 * result + (constraints?.hashCode() ?: 0)
        result = 31 * result + (contentValue?.hashCode() ?: 0)
        result = 31 * result + (scopeProvider?.hashCode() ?: 0)
        result = 31 * result + useAlternateNode.hashCode()
        result = 31 * result + (defaultNode?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NodeElement) return false

        // Compares all eight fields. The nullable ones use ==, so two nulls count as equal.
        return config == other.config &&
            orientation == other.orientation &&
            reverseScroll == other.reverseScroll &&
            constraints == other.constraints &&
            contentValue == other.contentValue &&
            scopeProvider == other.scopeProvider &&
            useAlternateNode == other.useAlternateNode &&
            defaultNode == other.defaultNode
    }

    override fun update(node: ScrollDirectionNode) {
        // Arguments follow updateConfig's order, which differs from the constructor's: config
        // comes after defaultNode, and reverseScroll is last.
        node.updateConfig(scopeProvider, constraints, contentValue, orientation, defaultNode, config, useAlternateNode, reverseScroll)
    }
}
