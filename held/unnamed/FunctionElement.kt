package unnamed

private class FunctionElement(
    val function: Function3<Any?, Any?, Any?, Any?>
) : ModifierNodeElement<ModifierNode>() {
    override fun create(): ModifierNode {
        val node = ModifierNode()
        node.function = function
        return node
    }
    override fun update(node: ModifierNode) {
        node.function = function
    }
    override fun hashCode(): Int {
        return function.hashCode()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FunctionElement) return false         // instanceof check also checks for null
        val otherModifierElement = other as FunctionElement // if instanceof passed, cast can never fail
        // Compared by identity. A new function instance never equals the old one, so `update` runs
        // and re-stores it.
        return this.function === otherModifierElement.function
    }
}
