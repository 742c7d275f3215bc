/*
 * Builds and rebinds a NestedScrollHelperNode that pairs the shared ActionButton.defaultConnection
 * with a NestedScrollHelper. On update the node is unhooked from its old helper, switched to the
 * new one and, while attached, registered with that helper again.
 */
package unnamed

private class NodeHolderModifier(val helper: NestedScrollHelper) : ModifierNodeElement<NestedScrollHelperNode>() {
  override fun create(): NestedScrollHelperNode = NestedScrollHelperNode(ActionButton.defaultConnection, helper)

  override fun hashCode(): Int {
    var result = ActionButton.defaultConnection.hashCode()
    result = 31 * result + helper.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean =
    other is NodeHolderModifier &&
      ActionButton.defaultConnection == ActionButton.defaultConnection &&
      other.helper == helper

  /**
   * Order matters here: the old helper is cleared only if it still points at this node, and
   * registration with the current helper happens only while the node is attached.
   */
  override fun update(node: NestedScrollHelperNode) {
    node.connection = ActionButton.defaultConnection
    val previous = node.helper
    // Detach the node from the helper it was registered with.
    if (previous.node === node) {
      previous.node = null
      previous.parent = null
      previous.callback = EmptyCallback.instance
    }
    if (helper != previous) {
      node.helper = helper
    }
    if (node.isAttached) {
      val current = node.helper
      current.node = node
      current.pendingParent = null
      node.cachedParent = null
      current.callback = IndexedCallback(23.toByte(), node)
      current.parent = node.findParent()
    }
  }
}
