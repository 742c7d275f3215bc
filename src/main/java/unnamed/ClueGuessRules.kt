/*
 * Runs a two-player clue-and-guess game over a fixed card list. The giver adds up to five clues,
 * and the other player then guesses or passes. After that, "next" moves to the next card and swaps
 * roles. Each move returns a new GameState2 copy, or null when the move is not allowed in the
 * current phase.
 */
package unnamed

import kotlin.math.abs

class ClueGuessRules(val cards: List<Question>) :
    GameRules2<Any> {

    override fun initialState(seed: Long): Any = GameState2(SeededShuffle.shuffleWithSeed(cards.indices.toList(), seed) as List<Int>, 0, 0, listOf(), listOf(), null, listOf(0,0))
    fun currentCard(state: GameState2): Question {
        // Index wraps modulo the order size, so cards repeat after a full pass; with order size 4,
        // index 5 reads order[1].
        val orderIdx = state.order[state.index % state.order.size]
        return cards[orderIdx]
    }

    // Відстань Левенштейна; при різниці довжин понад 3 одразу 99
    private fun editDistance(answer: String, guess: String): Int {
        // 99 is larger than any tolerance applyMove accepts, so such pairs never match by
        // distance.
        if (abs(answer.length - guess.length) > 3) return 99
        // Two-row table: prev holds distances from the previous answer prefix to every guess
        // prefix.
        var prev = IntArray(guess.length + 1) { it }
        for (i in 1..answer.length) {
            val cur = IntArray(guess.length + 1)
            cur[0] = i
            for (j in 1..guess.length) {
                cur[j] = minOf(
                    prev[j] + 1,
                    minOf(cur[j - 1] + 1, prev[j - 1] + if (answer[i - 1] == guess[j - 1]) 0 else 1)
                )
            }
            prev = cur
        }
        return prev[guess.length]
    }

    override fun applyMove(state: Any, player: Int, move: String): Any? {
        val s = state as GameState2
        // Moves look like "action:arg"; without a colon both parts are the whole string, so "next"
        // and "skip" need no colon.
        val action = move.substringBefore(':')
        val arg = move.substringAfter(':')
        return when (action) {
            "clue" -> {
                if (player != s.giver || s.solved != null || s.clues.size >= 5) return null
                val c = ArrayUtil.limitText(60, arg) ?: return null
                s.copy(clues = s.clues + c)
            }
            "pass" -> {
                if (player != 1 - s.giver || s.clues.isEmpty() || s.solved != null) return null
                s.copy(solved = false)
            }
            "guess" -> {
                if (player != 1 - s.giver || s.clues.isEmpty() || s.solved != null) return null
                val gss = ArrayUtil.limitText(120, arg) ?: return null
                val card = currentCard(s)
                val guess = Normalizer2.normalize(gss)
                // A 12-letter answer tolerates distance 2, and a 5-letter answer tolerates 1.
                // Answers under 5 letters need an exact match, and containment counts only from 6
                // letters.
                val ok = guess.isNotEmpty() && (listOf(card.answer) + card.synonyms).any { a ->
                    val aa = Normalizer2.normalize(a)
                    aa == guess || (aa.length >= 5 && editDistance(
                        aa,
                        guess
                    ) <= maxOf(1, aa.length / 6)) || (aa.length >= 6 && guess.contains(aa))
                }
                // A correct guess adds one point to both players' scores.
                if (ok) s.copy(solved = true, guesses = s.guesses + gss, score = s.score.map { v ->
                    v + 1
                }) else s.copy(guesses = s.guesses + gss)
            }
            "next" -> {
                // Only allowed after the card is solved or passed.
                if (s.solved == null) return null
                s.copy(
                    index = s.index + 1, giver = 1 - s.giver,
                    clues = listOf(), guesses = listOf(), solved = null
                )
            }
            "skip" -> {
                // пропустити картку може лише давач і лише до першої підказки
                if (player != s.giver || s.clues.isNotEmpty()) return null
                // Advances the card but keeps the same giver and existing clues.
                s.copy(index = s.index + 1)
            }
            else -> null
        }
    }

    override fun verdict(state: Any): Outcome? = null
    override fun winner(state: Any): Int? {
        val s = state as GameState2
        // поки підказок немає, повертається давач; інакше null
        return if (s.clues.isEmpty()) s.giver else null
    }
}
