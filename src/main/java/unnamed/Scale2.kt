/*
 * Holds a scale, a transform origin packed into a Long and a Float animation spec, with equals,
 * hashCode and toString over all three. The origin is printed and compared through
 * TransformOriginUtil, and it is hashed by HashCombiner.
 */
package unnamed

import androidx.compose.animation.core.FiniteAnimationSpec as ResolvedSource

class Scale2(val scale: Float, val transformOrigin: Long, val animationSpec: ResolvedSource<Float>,) {
  override fun toString(): String {
    val a = TransformOriginUtil.toStr(transformOrigin)
    return "Scale(scale=$scale, transformOrigin=$a, animationSpec=$animationSpec)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is Scale2) return false
    // compareTo treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
    if (this.scale.compareTo(other.scale) != 0) return false
    if (!TransformOriginUtil.equal(transformOrigin, other.transformOrigin)) return false
    if (this.animationSpec != other.animationSpec) return false

    return true
  }

  override fun hashCode(): Int {
    val a = scale.hashCode()
    val d = animationSpec.hashCode()
    var result = a * 31
    // The origin is folded into the scale hash, and the spec hash is added afterwards.
    result = HashCombiner.combineLong(transformOrigin, result, 31)
    result += d
    return result
  }
}
