/*
 * Immutable snapshot of the card lists, the next index and the misses, whose toString starts with
 * "State(" and not the class name.
 */
package unnamed

data class DeckState(
    val cards: List<*>,
    val owner: List<*>?,
    val open: List<*>,
    val next: Int,
    val miss: List<*>,
) {
    override fun toString(): String =
        "State(cards=$cards, owner=$owner, open=$open, next=$next, miss=$miss)"
}
