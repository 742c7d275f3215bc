/*
 * Creates a LambdaNode holding producer, and on update gives the existing node the new producer
 * instead of building another one.
 */
package unnamed

private class LambdaNodeElement2(
    private val producer: () -> Any?,
) : ModifierNodeElement<LambdaNode>() {
    override fun create(): LambdaNode = LambdaNode(producer)
    override fun update(node: LambdaNode) { node.producer = producer }
    override fun equals(other: Any?) = other === this || (other is LambdaNodeElement2 && producer === other.producer)
    override fun hashCode() = producer.hashCode()
}
