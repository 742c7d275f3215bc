/*
 * Holds a bracket's progress. hasAllPicks is true when no pick is null, which also holds for an
 * empty picks list.
 */
package unnamed

data class BracketState(
    val order: List<Int>,
    val round: Int,
    val picks: List<String?>,
    val matches: Int,
    val rounds: Int
){ val hasAllPicks get() = picks.all { it != null } }
