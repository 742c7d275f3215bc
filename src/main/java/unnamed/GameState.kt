/*
 * Immutable card-game snapshot holding the deck, hands, discard pile, current suit, next turn
 * index and last move.
 */
package unnamed

data class GameState(
    @JvmField val deck: List<String>,
    @JvmField val hands: List<List<String>>,
    @JvmField val pile: List<String>,
    @JvmField val suit: Char,
    @JvmField val next: Int,
    @JvmField val drew: Boolean,
    @JvmField val lastMove: String?,
) {
    /**
     * Throws on an empty pile.
     */
    val top: String get() = pile.last()

    override fun toString(): String =
        "State(deck=$deck, hands=$hands, pile=$pile, suit=$suit, next=$next, drew=$drew, lastMove=$lastMove)"
}
