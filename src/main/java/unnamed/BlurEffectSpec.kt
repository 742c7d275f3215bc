/*
 * Holds blur radii and an edge treatment with value equality over those three fields only. The
 * cached renderEffect plays no part in equals, hashCode or toString.
 */
package unnamed

import android.graphics.RenderEffect
import unnamed.ComposeStates as StateFactory

class BlurEffectSpec(
    val radiusX: Float,
    val radiusY: Float,
    val edgeTreatment: Int,
) {
    /**
     * Excluded from equality, so two specs with different cached effects still compare equal.
     */
    var renderEffect: RenderEffect? = null

    override fun equals(other: Any?) = this === other || other is BlurEffectSpec && radiusX == other.radiusX && radiusY == other.radiusY && edgeTreatment == other.edgeTreatment

    override fun hashCode() = 31 *
        (31 * radiusX.hashCode() +
        radiusY.hashCode()) +
        edgeTreatment.hashCode()

    /**
     * Always prints renderEffect as null, whatever the field holds.
     */
    override fun toString() = "BlurEffect(renderEffect=null, radiusX=$radiusX, radiusY=$radiusY, edgeTreatment=${StateFactory.edgeTreatmentName(edgeTreatment)})"
}
