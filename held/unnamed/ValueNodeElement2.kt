package unnamed

class ValueNodeElement2(val combiner: IntCombiner) : NodeElement<ModifierNodeImpl>() {
    /**
     * Two elements are equal when their combiners are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val element = other as? ValueNodeElement2 ?: return false
        return combiner == element.combiner
    }

    override fun create() = ModifierNodeImpl().also { it.combiner = combiner }

    /**
     * Reassigns the combiner on the existing node instead of creating a new one.
     */
    override fun update(node: ModifierNodeImpl) { node.combiner = combiner }

    override fun hashCode(): Int = combiner.value.hashCode()
}
