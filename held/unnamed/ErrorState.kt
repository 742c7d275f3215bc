package unnamed

/**
 * Painter state for a failed load, holding the painter and the failure result.
 */
public data class ErrorState(
    public override val painter: ImagePainter?,
    public val result: ErrorResult2,
) : PainterState {
    /**
     * Prints as Error(...) instead of the data-class default name ErrorState.
     */
    override fun toString(): String = "Error(painter=$painter, result=$result)"
}
