/*
 * Builds and updates a MagnifierNode for a modifier chain. The element stores three inputs, and
 * update writes them together with fixed constants into the node. When a magnifier already exists
 * and any layout-relevant value differs from its snapshot, update rebuilds it. It then always
 * refreshes it.
 */
package unnamed

class SizeAnimationElement(
    val anchor: SizeSpec,
    val spec: FlowMapperFunction,
    val alignment: Alignment3,
) : ModifierNodeElement<MagnifierNode>() {

    /**
     * Equality is by identity, so two elements holding equal fields are still unequal.
     */
    override fun equals(other: Any?): Boolean = this === other

    override fun create(): MagnifierNode = MagnifierNode(
        sourceCenter = anchor,
        magnifierCenter = spec,
        alignment = alignment,
    )

    override fun update(node: MagnifierNode) {
        // These snapshots are taken before the writes below, so the change check can compare old
        // values with the new ones.
        val prevSize = node.size
        val prevCorner = node.cornerRadius
        val prevLegacy = node.useLegacy
        val prevElevation = node.elevation
        val prevClip = node.clippingEnabled
        val prevStyle = node.style
        val prevView = node.view
        val prevDensity = node.density

        node.centerProvider = anchor
        node.initialZoom = Float.NaN
        node.useLegacy = true
        node.size = Size.Unspecified
        node.cornerRadius = Float.NaN
        node.elevation = Float.NaN
        node.clippingEnabled = true
        node.onSizeChanged = spec
        node.style = alignment

        val newView = node.requireView()
        val newDensity = node.requireLayoutNode().density

        // With no magnifier yet there is nothing to rebuild; only the refresh below runs.
        if (node.magnifier != null) {
            // equals() treats NaN as equal to itself, unlike ==
            val layoutChanged =
                Size.Unspecified != prevSize ||
                    !Float.NaN.equals(prevCorner) ||
                    !Float.NaN.equals(prevElevation) ||
                    !prevLegacy ||
                    !prevClip ||
                    alignment != prevStyle ||
                    newView != prevView ||
                    newDensity != prevDensity

            if (layoutChanged) {
                node.rebuildMagnifier()
            }
        }

        // This runs whether or not a rebuild happened.
        node.updateMagnifier()
    }

    override fun hashCode(): Int {
        // The hash folds in the same constants that update writes, in the same order, with
        // multiplier 31. The starting factor 961 is 31 × 31.
        var result: Int = anchor.hashCode() * 961
        result = (result + Float.NaN.hashCode()) * 31
        result = (result + true.hashCode()) * 31
        result = (result + Size.Unspecified.hashCode()) * 31
        result = (result + Float.NaN.hashCode()) * 31
        result = (result + Float.NaN.hashCode()) * 31
        result = (result + true.hashCode()) * 31
        result = (result + spec.hashCode()) * 31
        return result + alignment.hashCode()
    }
}
