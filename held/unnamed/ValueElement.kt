/*
 * Compose element that carries a PainterValue into a ValueNode. It notifies the node only when the
 * value actually changes.
 */
package unnamed

private class ValueElement(
    val value: PainterValue,
) : ModifierNodeElement<ValueNode>() {

    override fun create(): ValueNode =
        ValueNode().apply { this.value = this@ValueElement.value }

    override fun update(node: ValueNode) {
        // Returning early on an equal value keeps onValueChanged from firing when nothing changed.
        if (value == node.value) return
        node.value = value
        node.onValueChanged()
    }

    /**
     * Equality is by value, which matches the hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueElement) return false
        return other.value == value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
