/*
 * Modifier element that builds a NodeImpl2 from its factory. The hash follows the factory, but two
 * elements are equal only when they are the same object.
 */
package unnamed

class NodeFactoryElement(val factory: NodeFactory) : ModifierNodeElement<Node>() {
    public override fun create(): Node {
        return NodeImpl2(this.factory)
    }

    public override fun hashCode(): Int {
        return this.factory.hashCode()
    }

    public override fun equals(other: Any?): Boolean {
        return other === this
    }
}
