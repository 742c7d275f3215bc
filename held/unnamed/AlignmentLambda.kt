/*
 * Runs as a placement callback for a PairedLayoutNode: a which value of 0 places the second
 * placeable in the second size, and any other value places the first placeable in the first size.
 * Sizes and offsets pack width or x in the high 32 bits and height or y in the low 32 bits.
 */
package unnamed

/** Places one of the node's two placeables inside its layout size. */
class AlignedPlacementLambda(private val node: PairedLayoutNode, private val which: Byte) :
    (PlacementScope) -> Unit {

    override fun invoke(scope: PlacementScope) {
        when (which.toInt()) {
            0 -> placeAligned(scope, node.secondPlaceable!!, node.secondSize)
            else -> placeAligned(scope, node.firstPlaceable!!, node.firstSize)
        }
    }

    private fun placeAligned(scope: PlacementScope, placeable: Placeable, space: Long) {
        val size = (placeable.width.toLong() shl 32) or (placeable.height.toLong() and 0xffffffffL)
        // Alignment with a bias of -1 on both axes.
        val x = Math.round((1.0f + -1.0f) * (((space shr 32).toInt() - (size shr 32).toInt()) / 2.0f))
        val y = Math.round(
            (1.0f + -1.0f) * (((space and 0xffffffffL).toInt() - (size and 0xffffffffL).toInt()) / 2.0f)
        )
        PlacementScope.place(scope, placeable, (x.toLong() shl 32) or (y.toLong() and 0xffffffffL))
    }
}
