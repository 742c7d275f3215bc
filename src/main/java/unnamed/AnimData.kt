/*
 * Pairs an animation with a start size that callers may replace later.
 */
package unnamed

import androidx.compose.animation.core.Animatable as se
import androidx.compose.ui.unit.IntSize as di2

data class AnimData(val anim: se<*, *>, var startSize: di2)
