package unnamed

data class GameState(
    val deck: List<String>,
    val hands: List<List<String>>,
    val pile: List<String>,
    val suit: Char,
    val next: Int,
    val drew: Boolean,
    val lastMove: String?,
) {
    /**
     * Throws NoSuchElementException when pile is empty.
     */
    val top: String get() = pile.last()

    override fun toString(): String =
        "State(deck=$deck, hands=$hands, pile=$pile, suit=$suit, next=$next, drew=$drew, lastMove=$lastMove)"
}
