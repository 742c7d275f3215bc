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
