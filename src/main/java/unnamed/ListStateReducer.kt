/*
 * Game rules for a two-client challenge played in rounds over shuffled item indices. In each round
 * each client answers once, and 'have' scores a point.
 */
package unnamed

class ListStateReducer<T>(val items: List<T>) : GameRules2<ChallengeState> {
    override fun initialState(seed: Long): ChallengeState = ChallengeState(
        order = SeededShuffle.shuffleWithSeed(items.indices.toList(), seed) as List<Int>,
        currentIndex = 0,
        markers = listOf(null, null),
        scores = listOf(0, 0)
    )

    /**
     * Null rejects the move: an unknown action, a second answer from the same client in one round,
     * or 'next' when canAdvance is false. Markers and scores have two entries, indexed by
     * clientId, and 'next' clears only the markers.
     */
    override fun applyMove(state: ChallengeState, clientId: Int, action: String): ChallengeState? {
        val markers = state.markers

        return when (action) {
            "never", "have" -> {
                if (markers[clientId] == null) {
                    val newMarkers = markers.toMutableList()
                    newMarkers[clientId] = action
                    val scores = state.scores.toMutableList()
                    if (action == "have") scores[clientId] = scores[clientId] + 1
                    state.copy(markers = newMarkers, scores = scores)
                } else {
                    null
                }
            }

            "next" -> if (state.canAdvance()) {
                state.copy(currentIndex = state.currentIndex + 1, markers = listOf(null, null))
            } else {
                null
            }

            else -> null
        }
    }

    /**
     * Both always return null, so these rules never end the game or name a winner.
     */
    override fun verdict(state: ChallengeState): Outcome? = null

    override fun winner(state: ChallengeState): Int? = null
}
