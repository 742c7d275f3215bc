package unnamed

/**
 * start and end are stored as given and never reordered. handlesCrossed is not derived from them.
 */
data class Selection(
    val start: TextOffset,
    val end: TextOffset,
    val handlesCrossed: Boolean
)
