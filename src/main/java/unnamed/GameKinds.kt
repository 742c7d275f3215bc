package unnamed

// Not of the first commit: the rules of the game kinds whose screens or states the first commit has
// (rock-paper-scissors, would-you-rather, truth or dare, pairs, battleship, dots and boxes, shapes,
// four in a row) and no rules for, written from those states and the held screens' readers (GameTurns, GameUiKt,
// PlaybackComposables' memoryBoard). Every state is replayed from the game's seed, one move at a time.

import kotlin.random.Random

/** The end of a game won by the most of [what] (seat 0's [first] against seat 1's [second]); even is a draw. */
private fun byCount(first: Int, second: Int, what: String) =
    Outcome(if (first == second) null else if (first > second) 0 else 1, "$first $what to $second")

/** Rock-paper-scissors: this round's throws ("r", "p", "s"; hidden till both are in), scores, past rounds. */
data class RpsState(val throws: List<String?>, val scores: List<Int>, val rounds: List<List<String>>)

/** Both throw; a round counts once both throws are in; first to 3 wins. */
object RpsRules : GameRules2<RpsState> {
    private val beats = mapOf("r" to "s", "p" to "r", "s" to "p")

    override fun initialState(seed: Long) = RpsState(listOf(null, null), listOf(0, 0), emptyList())

    override fun applyMove(state: RpsState, player: Int, move: String): RpsState? {
        if (move !in beats || state.throws[player] != null || verdict(state) != null) return null
        val throws = state.throws.toMutableList().also { it[player] = move }
        val (a, b) = throws
        if (a == null || b == null) return state.copy(throws = throws)
        val scores = state.scores.toMutableList()
        if (beats[a] == b) scores[0]++ else if (beats[b] == a) scores[1]++
        return RpsState(listOf(null, null), scores, state.rounds + listOf(listOf(a, b)))
    }

    override fun verdict(state: RpsState): Outcome? =
        state.scores.indexOfFirst { it >= 3 }.takeIf { it >= 0 }?.let { Outcome(it, "First to 3") }

    override fun winner(state: RpsState): Int? = null
}

/** Would you rather: each picks "a" or "b" (hidden till both pick); "next" turns to the next question; all asked ends it. */
class RatherRules(val questions: List<Pair<String, String>>) : GameRules2<BracketState> {
    @Suppress("UNCHECKED_CAST")
    override fun initialState(seed: Long) =
        BracketState(SeededShuffle.shuffleWithSeed(questions.indices.toList(), seed) as List<Int>, 0, listOf(null, null), 0, 0)

    fun question(state: BracketState): Pair<String, String> = questions[state.order[state.round % state.order.size]]

    override fun applyMove(state: BracketState, player: Int, move: String): BracketState? = when {
        verdict(state) != null -> null
        move == "next" -> if (state.hasAllPicks) state.copy(round = state.round + 1, picks = listOf(null, null)) else null
        move != "a" && move != "b" || state.picks[player] != null -> null
        else -> {
            val picks = state.picks.toMutableList().also { it[player] = move }
            // Both picks in: the round counts, and a match when they agree.
            if (picks.all { it != null }) {
                state.copy(picks = picks, rounds = state.rounds + 1, matches = state.matches + if (picks[0] == picks[1]) 1 else 0)
            } else {
                state.copy(picks = picks)
            }
        }
    }

    override fun verdict(state: BracketState): Outcome? =
        if (state.rounds >= state.order.size) Outcome(null, "In sync on ${state.matches} of ${state.rounds}") else null

    override fun winner(state: BracketState): Int? = null
}

/**
 * Truth or dare: [TruthOrDareState.next] is the seat choosing; "truth" or "dare" draws the next card of that
 * pile, "another" swaps it for the next of the same pile, "done" passes the turn. Both piles used up ends it.
 */
class TruthOrDareRules(private val truths: List<String>, private val dares: List<String>) : GameRules2<TruthOrDareState> {
    @Suppress("UNCHECKED_CAST")
    override fun initialState(seed: Long) = TruthOrDareState(
        SeededShuffle.shuffleWithSeed(truths, seed) as List<String>, SeededShuffle.shuffleWithSeed(dares, seed + 1) as List<String>, 0, null, 0,
    )

    private fun draw(state: TruthOrDareState, kind: String): TruthOrDareState? {
        val pile = if (kind == "truth") state.truths else state.dares
        val text = pile.firstOrNull() ?: return null
        return if (kind == "truth") state.copy(truths = pile.drop(1), card = kind to text) else state.copy(dares = pile.drop(1), card = kind to text)
    }

    override fun applyMove(state: TruthOrDareState, player: Int, move: String): TruthOrDareState? {
        if (player != state.next || verdict(state) != null) return null
        val card = state.card
        return when {
            card == null && (move == "truth" || move == "dare") -> draw(state, move)
            card != null && move == "another" -> draw(state, card.first)
            card != null && move == "done" -> state.copy(next = 1 - player, card = null, round = state.round + 1)
            else -> null
        }
    }

    override fun verdict(state: TruthOrDareState): Outcome? =
        if (state.card == null && state.truths.isEmpty() && state.dares.isEmpty()) Outcome(null, "No cards left") else null

    override fun winner(state: TruthOrDareState): Int? = state.next
}

/**
 * Pairs on [DeckState]: cards are the 16 labels, owner the seat that found each (-1 none), open the cards
 * turned this turn, next the seat to turn, miss the last two turned without a match. A match goes again.
 */
class PairsRules(private val labels: List<String>) : GameRules2<DeckState> {
    override fun initialState(seed: Long) =
        DeckState(SeededShuffle.shuffleWithSeed(labels + labels, seed), List(labels.size * 2) { -1 }, emptyList<Int>(), 0, emptyList<Int>())

    override fun applyMove(state: DeckState, player: Int, move: String): DeckState? {
        val i = move.removePrefix("flip:").toIntOrNull() ?: return null
        if (player != state.next || i !in state.cards.indices || state.owner!![i] != -1 || i in state.open) return null
        val open = state.open + i
        if (open.size < 2) return state.copy(open = open, miss = emptyList<Int>())
        val (a, b) = open.map { it as Int }
        if (state.cards[a] != state.cards[b]) return state.copy(open = emptyList<Int>(), next = 1 - player, miss = listOf(a, b))
        val owner = state.owner!!.toMutableList().also { it[a] = player; it[b] = player }
        return state.copy(owner = owner, open = emptyList<Int>())
    }

    fun pairs(state: DeckState, seat: Int) = state.owner!!.count { it == seat } / 2

    override fun verdict(state: DeckState): Outcome? {
        if (state.owner!!.any { it == -1 }) return null
        return byCount(pairs(state, 0), pairs(state, 1), "pairs")
    }

    override fun winner(state: DeckState): Int? = state.next
}

/** Battleship: each seat's ships (cells of a [SIZE]x[SIZE] sea, placed from the seed), each seat's shots. A hit fires again. */
data class FleetLayout(val fleets: List<List<List<Int>>>, val shots: List<List<Int>>, val next: Int, val extraShot: Boolean) {
    /** The hits that sink a fleet. */
    val targetCount: Int get() = fleets[0].sumOf { it.size }
}

object FleetRules : GameRules2<FleetLayout> {
    const val SIZE = 6
    private val ships = listOf(3, 2, 2)

    /** Ships placed at random without touching cells shared: each tries spots until one is free. */
    private fun place(random: Random): List<List<Int>> {
        val taken = HashSet<Int>()
        return ships.map { length ->
            generateSequence {
                val across = random.nextBoolean()
                val row = random.nextInt(if (across) SIZE else SIZE - length + 1)
                val col = random.nextInt(if (across) SIZE - length + 1 else SIZE)
                List(length) { if (across) row * SIZE + col + it else (row + it) * SIZE + col }
            }.first { cells -> cells.none { it in taken } }.also { taken += it }
        }
    }

    override fun initialState(seed: Long): FleetLayout {
        val random = Random(seed)
        return FleetLayout(listOf(place(random), place(random)), listOf(emptyList(), emptyList()), 0, false)
    }

    override fun applyMove(state: FleetLayout, player: Int, move: String): FleetLayout? {
        val cell = move.removePrefix("fire:").toIntOrNull() ?: return null
        if (player != state.next || cell !in 0 until SIZE * SIZE || cell in state.shots[player] || verdict(state) != null) return null
        val shots = state.shots.toMutableList().also { it[player] = it[player] + cell }
        val hit = state.fleets[1 - player].any { cell in it }
        return FleetLayout(state.fleets, shots, if (hit) player else 1 - player, hit)
    }

    /** The ships of [seat] whose every cell the other seat has shot. */
    fun sunkShips(state: FleetLayout, seat: Int): List<List<Int>> = state.fleets[seat].filter { state.shots[1 - seat].containsAll(it) }

    override fun verdict(state: FleetLayout): Outcome? =
        (0..1).firstOrNull { sunkShips(state, 1 - it).size == ships.size }?.let { Outcome(it, "All ships sunk") }

    override fun winner(state: FleetLayout): Int? = state.next
}

/**
 * Dots and boxes on a 3x3 grid of boxes: lines 0-11 run across (row * 3 + column), 12-23 down
 * (12 + row * 4 + column). Closing a box takes it and draws again; all boxes taken ends it.
 */
data class DotsState(val lines: List<Int>, val boxOwners: List<Int>, val next: Int)

object DotsRules : GameRules2<DotsState> {
    const val BOXES = 3

    fun edges(box: Int): List<Int> {
        val (r, c) = box / BOXES to box % BOXES
        return listOf(r * BOXES + c, (r + 1) * BOXES + c, 12 + r * (BOXES + 1) + c, 12 + r * (BOXES + 1) + c + 1)
    }

    override fun initialState(seed: Long) = DotsState(emptyList(), List(BOXES * BOXES) { -1 }, 0)

    override fun applyMove(state: DotsState, player: Int, move: String): DotsState? {
        val line = move.removePrefix("line:").toIntOrNull() ?: return null
        if (player != state.next || line !in 0 until 24 || line in state.lines) return null
        val lines = state.lines + line
        val closed = state.boxOwners.indices.filter { state.boxOwners[it] == -1 && lines.containsAll(edges(it)) }
        val owners = state.boxOwners.toMutableList().also { o -> closed.forEach { o[it] = player } }
        return DotsState(lines, owners, if (closed.isEmpty()) 1 - player else player)
    }

    override fun verdict(state: DotsState): Outcome? {
        if (state.boxOwners.any { it == -1 }) return null
        return byCount(state.boxOwners.count { it == 0 }, state.boxOwners.count { it == 1 }, "boxes")
    }

    override fun winner(state: DotsState): Int? = state.next
}

/**
 * Shapes (discs that turn over) on [BoardState], 6x6: a disc must close a line of the other's discs, which
 * turn. A seat with no move is passed over ([passed]); with no move for either the most discs win.
 */
object ShapesRules : GameRules2<BoardState> {
    const val SIZE = 6
    private val directions = listOf(-1 to -1, -1 to 0, -1 to 1, 0 to -1, 0 to 1, 1 to -1, 1 to 0, 1 to 1)

    override fun initialState(seed: Long): BoardState {
        val mid = SIZE / 2
        val cells = MutableList(SIZE * SIZE) { -1 }
        cells[(mid - 1) * SIZE + mid - 1] = 1; cells[mid * SIZE + mid] = 1
        cells[(mid - 1) * SIZE + mid] = 0; cells[mid * SIZE + mid - 1] = 0
        return BoardState(cells, 0, -1)
    }

    /** The discs [seat] turns by placing at [cell]; empty when the placing isn't allowed. */
    fun turned(state: BoardState, seat: Int, cell: Int): List<Int> {
        if (cell !in state.cells.indices || state.cells[cell] >= 0) return emptyList()
        return directions.flatMap { (dr, dc) ->
            val line = ArrayList<Int>()
            var (r, c) = cell / SIZE + dr to cell % SIZE + dc
            while (r in 0 until SIZE && c in 0 until SIZE && state.cells[r * SIZE + c] == 1 - seat) {
                line += r * SIZE + c; r += dr; c += dc
            }
            if (line.isNotEmpty() && r in 0 until SIZE && c in 0 until SIZE && state.cells[r * SIZE + c] == seat) line else emptyList()
        }
    }

    fun legalMoves(state: BoardState, seat: Int): List<Int> = state.cells.indices.filter { turned(state, seat, it).isNotEmpty() }

    /** The seat to move had the last move too: the other had none. */
    fun passed(state: BoardState): Boolean = state.last >= 0 && state.cells[state.last] == state.next

    override fun applyMove(state: BoardState, player: Int, move: String): BoardState? {
        val cell = move.removePrefix("place:").toIntOrNull() ?: return null
        val turned = turned(state, player, cell)
        if (player != state.next || turned.isEmpty()) return null
        val cells = state.cells.toMutableList().also { c -> (turned + cell).forEach { c[it] = player } }
        val after = BoardState(cells, 1 - player, cell)
        return if (legalMoves(after, 1 - player).isEmpty()) after.copy(next = player) else after
    }

    override fun verdict(state: BoardState): Outcome? {
        if (legalMoves(state, state.next).isNotEmpty()) return null
        return byCount(state.cells.count { it == 0 }, state.cells.count { it == 1 }, "discs")
    }

    override fun winner(state: BoardState): Int? = state.next
}

/** The grid the held PollOptions draws (GridState, highlightedCells, a column a turn): four in a row. */
data class GridState(val cells: List<Int>, val next: Int)

/** A disc drops to the lowest free cell of its column; four of a seat in a line win; a full grid is a draw. */
object GridRules : GameRules2<GridState> {
    const val COLUMNS = 7
    const val ROWS = 6

    override fun initialState(seed: Long) = GridState(List(COLUMNS * ROWS) { -1 }, 0)

    override fun applyMove(state: GridState, player: Int, move: String): GridState? {
        val column = move.removePrefix("drop:").toIntOrNull() ?: return null
        if (player != state.next || column !in 0 until COLUMNS || verdict(state) != null) return null
        val row = (ROWS - 1 downTo 0).firstOrNull { state.cells[it * COLUMNS + column] < 0 } ?: return null
        return GridState(state.cells.toMutableList().also { it[row * COLUMNS + column] = player }, 1 - player)
    }

    /** The four cells in a line of one seat, once there are. */
    fun highlightedCells(state: GridState): List<Int>? {
        for (start in state.cells.indices) {
            val seat = state.cells[start].takeIf { it >= 0 } ?: continue
            for ((dr, dc) in listOf(0 to 1, 1 to 0, 1 to 1, 1 to -1)) {
                val line = (0 until 4).map { (start / COLUMNS + dr * it) to (start % COLUMNS + dc * it) }
                if (line.all { (r, c) -> r in 0 until ROWS && c in 0 until COLUMNS && state.cells[r * COLUMNS + c] == seat }) {
                    return line.map { (r, c) -> r * COLUMNS + c }
                }
            }
        }
        return null
    }

    override fun verdict(state: GridState): Outcome? {
        highlightedCells(state)?.let { return Outcome(state.cells[it[0]], "Four in a row") }
        return if (state.cells.none { it < 0 }) Outcome(null, "The grid is full") else null
    }

    override fun winner(state: GridState): Int? = state.next
}
