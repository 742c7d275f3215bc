/*
 * Creates and updates a WindowInsetsModifierNode whose provider is derived from the attached
 * insets by a transform lambda.
 */
package unnamed

private class TransformModifier(
  val transform: (InsetsHolder) -> PainterValue
) : ModifierNodeElement<WindowInsetsModifierNode>() {
  override fun create(): WindowInsetsModifierNode {
    val node = WindowInsetsModifierNode()
    node.provider = Log2.defaultProvider
    node.transform = transform
    return node
  }

  /**
   * Work is done only for a different lambda instance, and the node is notified only when the
   * recomputed provider differs. With no attached insets, the old provider stays.
   */
  override fun update(node: WindowInsetsModifierNode) {
    if (node.transform !== transform) {
      node.transform = transform
      node.attachedInsets?.let {
        val provider = transform(it)
        if (provider != node.provider) {
          node.provider = provider
          node.onProviderChanged()
        }
      }
    }
  }

  override fun hashCode(): Int {
    return transform.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TransformModifier) return false

    return transform === other.transform
  }
}
