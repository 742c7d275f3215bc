package unnamed

class MaxCombinedMeasurer(
    val first: IntrinsicMeasurer,
    val second: IntrinsicMeasurer,
) : IntrinsicMeasurer {
    /**
     * Each intrinsic is the larger of both answers, so the result meets both measurers.
     */
    override fun minWidth(measurable: la1): Int = maxOf(a = first.minWidth(measurable), b = second.minWidth(measurable))

    override fun minHeight(measurable: la1, layoutDirection: gu2): Int = maxOf(a = first.minHeight(measurable, layoutDirection), b = second.minHeight(measurable, layoutDirection))

    override fun maxWidth(measurable: la1): Int = maxOf(a = first.maxWidth(measurable), b = second.maxWidth(measurable))

    override fun maxHeight(measurable: la1, layoutDirection: gu2): Int = maxOf(a = first.maxHeight(measurable, layoutDirection), b = second.maxHeight(measurable, layoutDirection))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaxCombinedMeasurer) return false
        // Order matters: a swapped pair is not equal.
        return other.first == first && other.second == second
    }

    /**
     * Order-dependent like equals.
     */
    override fun hashCode(): Int = second.hashCode() * 31 + first.hashCode()

    override fun toString(): String = "($first ∪ $second)"
}
