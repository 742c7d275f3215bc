/*
 * Holds a key with its composable transition lambda; equality compares both.
 */
package unnamed

import androidx.compose.runtime.internal.ComposableLambda as Callback3

data class FadeInFadeOutAnimationItem(
    val key: Any?,
    val transition: Callback3,
)
