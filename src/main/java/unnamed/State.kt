package unnamed

/**
 * solved is nullable, giving a third state beside true and false.
 */
data class State(
    val order: List<String>,
    val index: Int,
    val giver: Int,
    val clues: List<String>,
    val guesses: List<List<String>>,
    val solved: Boolean?,
    val score: List<Int>,
)

/** A board cell: the index of the piece colour in it, negative when empty. */
private typealias Asset = Int

/**
 * Data class equality compares cells element by element plus next and last.
 */
data class BoardState(val cells: List<Asset>, val next: Int, val last: Int) {
    override fun toString(): String = "State(cells=$cells, next=$next, last=$last)"
}
