/*
 * Holds truth and dare prompts, the next index, the drawn card and the round number.
 */
package unnamed

data class TruthOrDareState(
    val truths: List<String>,
    val dares: List<String>,
    val next: Int,
    val card: Pair<String, String?>?,
    val round: Int,
) {
    override fun toString(): String =
        "State(truths=$truths, dares=$dares, next=$next, card=$card, round=$round)"
}
