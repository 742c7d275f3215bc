package unnamed

/**
 * Leaf [Styled] whose [value] is a brush painted at [alpha].
 */
data class BrushStyle(
    override val value: ie5,
    override val alpha: Float,
) : Styled {
    /**
     * Always wp0.g; the brush in value supplies the paint.
     */
    override val color: Long
        get() = wp0.g
}
