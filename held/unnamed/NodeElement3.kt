/*
 * Builds an ElementNode from its key, store and factory, and on update copies all three into an
 * existing node.
 */
package unnamed

internal class NodeElement3<T>(
    val key: StateKey?,
    val store: StateHolder,
    val factory: ResultHolder,
) : NodeElementBase<ElementNode>() {

    override fun create(): ElementNode = ElementNode(key, store, factory)

    override fun update(node: ElementNode) {
        node.key = key
        node.factory = factory
        node.store = store
    }

    /**
     * Hash is (key hash, or 0 for null) times 31 plus the store hash, leaving out factory just as
     * equals does.
     */
    override fun hashCode(): Int {
        var result = 0
        result = (result + (key?.hashCode() ?: 0)) * 31
        return store.hashCode() + result
    }

    // factory is left out of equality.
    override fun equals(other: Any?): Boolean {
        return other is NodeElement3<*> && other.key == key && other.store == store
    }
}
