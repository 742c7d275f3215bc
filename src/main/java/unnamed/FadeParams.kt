package unnamed

import androidx.compose.animation.core.FiniteAnimationSpec

/** The fade of a transition: the alpha it starts or ends at and the spec it animates with. */
data class FadeParams(val alpha: Float, val animationSpec: FiniteAnimationSpec<Float>) {
    override fun toString(): String = "Fade(alpha=$alpha, animationSpec=$animationSpec)"
}
