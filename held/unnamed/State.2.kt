package unnamed

/**
 * Data class equality compares cells element by element plus next and last.
 */
data class State(val cells: List<Asset>, val next: Int, val last: Int)
