package unnamed

/**
 * A data class, so two items are equal when both key and transition are equal.
 */
data class FadeInFadeOutAnimationItem(
    val key: Any?,
    val transition: Callback3,
)
