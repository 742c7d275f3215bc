package unnamed

/**
 * startSize can be reassigned, while anim stays fixed for the object's lifetime.
 */
data class AnimData(val anim: se<*, *>, var startSize: di2)
