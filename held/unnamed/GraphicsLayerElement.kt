/*
 * Holds twenty layer parameters and turns them into an ag5 node: f creates a node and copies every
 * value, while h copies them onto an existing node and then calls C1 on the node found through
 * x91.e(ag, 2).G. equals and hashCode cover all twenty fields in the same order, so two elements
 * built from equal values compare equal and hash alike. toString prints each value, formatting the
 * packed Long and Int fields through helpers.
 */
package unnamed

internal class GraphicsLayerElement(
    val scaleX: Float,
    val scaleY: Float,
    val alpha: Float,
    val translationX: Float,
    val translationY: Float,
    val shadowElevation: Float,
    val rotationX: Float,
    val rotationY: Float,
    val rotationZ: Float,
    val cameraDistance: Float,
    val transformOrigin: Long,
    val shape: ne5,
    val clip: Boolean,
    val renderEffect: ax?,
    val ambientShadowColor: Long,
    val spotShadowColor: Long,
    val compositingStrategy: Int,
    val blendMode: Int,
    val colorFilter: ww?,
    val outsets: bu2
) : fq3() {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is GraphicsLayerElement) {
            return false
        }

        // Floats are compared with compareTo rather than ==, so NaN equals NaN and 0.0f differs
        // from -0.0f. This matches Float.hashCode, which also separates the two zeros and gives
        // every NaN one value.
        if (scaleX.compareTo(other.scaleX) != 0) {
            return false
        }

        if (scaleY.compareTo(other.scaleY) != 0) {
            return false
        }

        if (alpha.compareTo(other.alpha) != 0) {
            return false
        }

        if (translationX.compareTo(other.translationX) != 0) {
            return false
        }

        if (translationY.compareTo(other.translationY) != 0) {
            return false
        }

        if (shadowElevation.compareTo(other.shadowElevation) != 0) {
            return false
        }

        if (rotationX.compareTo(other.rotationX) != 0) {
            return false
        }

        if (rotationY.compareTo(other.rotationY) != 0) {
            return false
        }

        if (rotationZ.compareTo(other.rotationZ) != 0) {
            return false
        }

        if (cameraDistance.compareTo(other.cameraDistance) != 0) {
            return false
        }

        // m56.a compares the two packed transformOrigin values. The other non-float fields use ==,
        // which for shape, renderEffect, colorFilter and outsets calls their equals.
        if (!m56.a(transformOrigin, other.transformOrigin)) {
            return false
        }

        if (shape != other.shape) {
            return false
        }

        if (clip != other.clip) {
            return false
        }

        if (renderEffect != other.renderEffect) {
            return false
        }

        if (ambientShadowColor != other.ambientShadowColor) {
            return false
        }

        if (spotShadowColor != other.spotShadowColor) {
            return false
        }

        if (compositingStrategy != other.compositingStrategy) {
            return false
        }

        if (blendMode != other.blendMode) {
            return false
        }

        if (colorFilter != other.colorFilter) {
            return false
        }

        if (outsets != other.outsets) {
            return false
        }

        return true
    }

    /**
     * Copies the fields in the same order as h, so a new node and an updated node hold the same
     * values.
     */
    override fun f(): xp3 {
        val ag = ag5()
        ag.z = scaleX
        ag.A = scaleY
        ag.B = alpha
        ag.C = translationX
        ag.D = translationY
        ag.E = shadowElevation
        ag.F = rotationX
        ag.G = rotationY
        ag.H = rotationZ
        ag.I = cameraDistance
        ag.J = transformOrigin
        ag.K = shape
        ag.L = clip
        ag.M = renderEffect
        ag.N = ambientShadowColor
        ag.O = spotShadowColor
        ag.P = compositingStrategy
        ag.Q = blendMode
        ag.R = colorFilter
        ag.S = outsets

        // T is built once here from the node itself; h reads it and never replaces it.
        ag.T = w4(28, ag)
        return ag
    }

    override fun h(node: xp3) {
        val ag = node as ag5

        ag.z = scaleX
        ag.A = scaleY
        ag.B = alpha
        ag.C = translationX
        ag.D = translationY
        ag.E = shadowElevation
        ag.F = rotationX
        ag.G = rotationY
        ag.H = rotationZ
        ag.I = cameraDistance
        ag.J = transformOrigin
        ag.K = shape
        ag.L = clip
        ag.M = renderEffect
        ag.N = ambientShadowColor
        ag.O = spotShadowColor
        ag.P = compositingStrategy
        ag.Q = blendMode
        ag.R = colorFilter
        ag.S = outsets

        // All fields are written before the check below, so by the time C1 runs the node already
        // holds the new values. C1 is called only when ag.c.y is true, and the call is skipped
        // when x91.e(ag, 2).G is null.
        val invalidateScope = ag.T

        if (ag.c.y) {
            val nearestLayerNode = x91.e(ag, 2).G
            nearestLayerNode?.C1(invalidateScope, true)
        }
    }

    /**
     * Each step multiplies by 31 and adds the next field in the order used by equals. clip adds
     * 1231 or 1237, the values of Java's Boolean.hashCode, and a null renderEffect or colorFilter
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = scaleX.hashCode()
        result = 31 * result + scaleY.hashCode()
        result = 31 * result + alpha.hashCode()
        result = 31 * result + translationX.hashCode()
        result = 31 * result + translationY.hashCode()
        result = 31 * result + shadowElevation.hashCode()
        result = 31 * result + rotationX.hashCode()
        result = 31 * result + rotationY.hashCode()
        result = 31 * result + rotationZ.hashCode()
        result = 31 * result + cameraDistance.hashCode()
        result = 31 * result + transformOrigin.hashCode()
        result = 31 * result + shape.hashCode()
        result = 31 * result + if (clip) 1231 else 1237
        result = 31 * result + (renderEffect?.hashCode() ?: 0)
        result = 31 * result + ambientShadowColor.hashCode()
        result = 31 * result + spotShadowColor.hashCode()
        result = 31 * result + compositingStrategy.hashCode()
        result = 31 * result + blendMode.hashCode()
        result = 31 * result + (colorFilter?.hashCode() ?: 0)
        return 31 * result + outsets.hashCode()
    }

    /**
     * Colors, transformOrigin, compositingStrategy and blendMode go through helpers instead of
     * printing raw numbers; u64.d receives the CompositingStrategy(value= prefix and a closing
     * bracket.
     */
    override fun toString(): String {
        val originText = m56.b(transformOrigin)
        val ambientText = wp0.i(ambientShadowColor)
        val spotText = wp0.i(spotShadowColor)
        val strategyText = u64.d(compositingStrategy, "CompositingStrategy(value=", ")")
        val blendText = h8.R(blendMode)
        return "GraphicsLayerElement(scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", alpha=" + alpha +
                ", translationX=" + translationX +
                ", translationY=" + translationY +
                ", shadowElevation=" + shadowElevation +
                ", rotationX=" + rotationX +
                ", rotationY=" + rotationY +
                ", rotationZ=" + rotationZ +
                ", cameraDistance=" + cameraDistance +
                ", transformOrigin=" + originText +
                ", shape=$shape" +
                ", clip=$clip" +
                ", renderEffect=$renderEffect" +
                ", ambientShadowColor=" + ambientText +
                ", spotShadowColor=" + spotText +
                ", compositingStrategy=" + strategyText +
                ", blendMode=" + blendText +
                ", colorFilter=$colorFilter" +
                ", outsets=$outsets)"
    }
}
