package unnamed

import androidx.compose.animation.core.FiniteAnimationSpec as ResolvedSource
import androidx.compose.ui.Alignment as ContentAlignment
import androidx.compose.ui.unit.IntSize

/**
 * Size change configuration.
 *
 * @param alignment the alignment used while the size changes.
 * @param size the function giving the size.
 * @param animationSpec the animation spec of the size change.
 * @param clip whether contents are clipped.
 */
data class ChangeSize(
    val alignment: ContentAlignment,
    val size: Function1<Any?, Any?>,
    val animationSpec: ResolvedSource<IntSize>,
    val clip: Boolean,
)
