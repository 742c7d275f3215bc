/*
 * Compose modifier element that creates and updates a BlockGraphicsLayerModifier. The node's layer
 * block sets shadow elevation, shape, clip and the ambient and spot shadow colours from the
 * element's five fields. Compose compares elements with equals to decide whether update must
 * refresh an existing node. For that reason equals, hashCode and toString cover all five fields,
 * with elevation compared and printed through ApproxEquality.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_TYPE_PARAMETER_BOUND")

package unnamed

import androidx.compose.ui.graphics.BlockGraphicsLayerModifier as LayerBlockNode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape as ne5
import androidx.compose.ui.node.ModifierNodeElement as fq3

/**
 * Modifier element that applies elevation, shape, clip and shadow colours through a graphics layer block.
 */
internal class ShadowGraphicsLayerElement(
  val elevation: Float,
  val shape: ne5,
  val clip: Boolean,
  val ambientColor: Long,
  val spotColor: Long,
) : fq3<LayerBlockNode>() {
  override fun create(): LayerBlockNode {
    // Clipping applies only with a positive elevation, and the colours are kept as packed Long
    // values that are turned back into Color through toULong.
    return LayerBlockNode(layerBlock = { shadowElevation = elevation; this.shape = this@ShadowGraphicsLayerElement.shape; this.clip = this@ShadowGraphicsLayerElement.clip && elevation > 0f; ambientShadowColor = Color(ambientColor.toULong()); spotShadowColor = Color(spotColor.toULong()) })
  }

  override fun update(node: LayerBlockNode) {
    // Replacing the block does not re-run it, so invalidateLayerBlock is needed for the layer to
    // pick up the new values.
    node.layerBlock = { shadowElevation = elevation; this.shape = this@ShadowGraphicsLayerElement.shape; this.clip = this@ShadowGraphicsLayerElement.clip && elevation > 0f; ambientShadowColor = Color(ambientColor.toULong()); spotShadowColor = Color(spotColor.toULong()) }
    node.invalidateLayerBlock()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ShadowGraphicsLayerElement) return false
    return ApproxEquality.same(elevation, other.elevation) &&
      shape == other.shape &&
      clip == other.clip &&
      ambientColor == other.ambientColor &&
      spotColor == other.spotColor
  }

  override fun hashCode(): Int {
    var result = elevation.hashCode()
    result = 31 * result + shape.hashCode()
    result = 31 * result + clip.hashCode()
    result = 31 * result + ambientColor.hashCode()
    result = 31 * result + spotColor.hashCode()
    return result
  }

  override fun toString(): String =
    "ShadowGraphicsLayerElement(elevation=${ApproxEquality.format(elevation)}, shape=$shape, clip=$clip, ambientColor=${Color(ambientColor.toULong())}, spotColor=${Color(spotColor.toULong())})"
}
