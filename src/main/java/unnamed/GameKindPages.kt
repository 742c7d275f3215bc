package unnamed

// Not of the first commit: the plain pages of the kinds in GameKinds.kt, with the words of the held
// screens (GameTurns, GameUiKt) they stand for; GamePage.kt shows them. Cells that take a move carry
// their name (a coordinate or line number) as their description.

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable

private val throwNames = mapOf("r" to "Rock", "p" to "Paper", "s" to "Scissors")

/** Rock-paper-scissors: the score, the last round, and the three throws until mine is in. */
@Composable
internal fun RpsBoard(game: GameSession, s: RpsState, name: String, colors: ChatColors, act: (String) -> Unit) {
    val me = game.me
    GameText(colors, "You ${s.scores[me]} \u2013 ${s.scores[1 - me]} $name \u00b7 first to 3")
    s.rounds.lastOrNull()?.let { GameText(colors, "Last round: you ${throwNames[it[me]]}, $name ${throwNames[it[1 - me]]}") }
    if (game.status != GameStatus.Playing) return
    if (s.throws[me] == null) {
        Row { for ((move, label) in throwNames) GameButton(colors, label) { act(move) } }
        GameText(colors, if (s.throws[1 - me] != null) "$name has thrown: your go!" else "Throw! $name won't see it till they throw too")
    } else {
        GameText(colors, "Thrown. Waiting for $name\u2026")
    }
}

/** Would you rather: the two choices, whose pick is which once both are in, then the next question. */
@Composable
internal fun RatherBoard(game: GameSession, s: BracketState, name: String, colors: ChatColors, act: (String) -> Unit) {
    val (a, b) = (game.definition()!!.rules() as RatherRules).question(s)
    val mine = s.picks[game.me]
    val theirs = s.picks[1 - game.me]
    val playing = game.status == GameStatus.Playing
    GameText(colors, "Would you rather\u2026")
    for ((id, text) in listOf("a" to a, "b" to b)) {
        val who = listOfNotNull("You".takeIf { mine == id }, name.takeIf { s.hasAllPicks && theirs == id })
        if (mine == null && playing) GameButton(colors, text) { act(id) } else GameText(colors, text + who.joinToString(" & ", " \u00b7 ").takeIf { who.isNotEmpty() }.orEmpty())
    }
    GameText(colors, when {
        s.hasAllPicks && mine == theirs -> "A match!"
        s.hasAllPicks -> "Different picks"
        mine != null -> "Waiting for $name\u2026"
        else -> "Pick one: $name won't see it until they pick too"
    })
    if (s.rounds > 0) GameText(colors, "In sync: ${s.matches} of ${s.rounds}")
    if (s.hasAllPicks && playing) GameButton(colors, "Next question") { act("next") }
}

/** Truth or dare: who chooses, the card drawn, and the chooser's buttons. */
@Composable
internal fun TruthBoard(game: GameSession, s: TruthOrDareState, name: String, colors: ChatColors, act: (String) -> Unit) {
    val mine = s.next == game.me
    val card = s.card
    GameText(colors, when {
        card == null && mine -> "Your turn: truth or dare?"
        card == null -> "$name is choosing\u2026"
        mine -> "Your ${card.first}"
        else -> "$name's ${card.first}"
    })
    card?.second?.let { GameText(colors, it, big = true) }
    if (mine && game.status == GameStatus.Playing) Row {
        if (card == null) {
            GameButton(colors, "Truth") { act("truth") }
            GameButton(colors, "Dare") { act("dare") }
        } else {
            GameButton(colors, "Done") { act("done") }
            GameButton(colors, "Another") { act("another") }
        }
    }
    if (s.round > 0) GameText(colors, "Round ${s.round + 1}")
}

/** Pairs: sixteen cards, face down as "Card n" until found or turned this turn. */
@Composable
internal fun PairsBoard(game: GameSession, s: DeckState, name: String, colors: ChatColors, act: (String) -> Unit) {
    val rules = game.definition()!!.rules() as PairsRules
    GameText(colors, "You ${rules.pairs(s, game.me)} pairs \u00b7 $name ${rules.pairs(s, 1 - game.me)}")
    for (line in s.cards.indices.chunked(4)) Row {
        for (i in line) {
            when {
                s.owner!![i] != -1 || i in s.open -> GameText(colors, s.cards[i] as String)
                // The two just missed stay face up until the next card turns.
                i in s.miss -> GameButton(colors, s.cards[i] as String, "Card ${i + 1}") { act("flip:$i") }
                else -> GameButton(colors, "Card ${i + 1}") { act("flip:$i") }
            }
        }
    }
    if (game.status == GameStatus.Playing) GameText(colors, when {
        s.miss.isNotEmpty() -> "No match"
        s.next == game.me && s.open.size == 1 -> "Now find its pair"
        s.next == game.me -> "Your turn: turn two cards"
        else -> "$name's turn"
    })
}

/** Battleship: the friend's sea (unshot cells by coordinate), then mine with my ships and their shots. */
@Composable
internal fun FleetBoard(game: GameSession, s: FleetLayout, name: String, colors: ChatColors, act: (String) -> Unit) {
    val me = game.me
    val size = FleetRules.SIZE
    val pending = s.next == me && game.status == GameStatus.Playing
    val lastWasMine = game.movePairs().lastOrNull()?.first == me
    GameText(colors, "Ships sunk: yours ${FleetRules.sunkShips(s, 1 - me).size}, $name's ${FleetRules.sunkShips(s, me).size}")
    if (game.status == GameStatus.Playing) GameText(colors, when {
        s.extraShot && lastWasMine && pending -> "Hit! Fire again"
        s.extraShot && !lastWasMine && !pending -> "$name hit you: they fire again"
        pending -> "Your shot: tap their sea"
        else -> "$name is aiming\u2026"
    })
    GameText(colors, "$name's sea")
    val theirs = s.fleets[1 - me].flatten()
    for (r in 0 until size) Row {
        for (c in 0 until size) {
            val cell = r * size + c
            if (cell in s.shots[me]) GameText(colors, if (cell in theirs) "\u2715" else "\u2022")
            else GameButton(colors, "${'A' + r}${c + 1}") { act("fire:$cell") }
        }
    }
    GameText(colors, "Your sea")
    val ships = s.fleets[me].flatten()
    for (r in 0 until size) Row {
        for (c in 0 until size) {
            val cell = r * size + c
            GameText(colors, if (cell in s.shots[1 - me]) (if (cell in ships) "\u2715" else "\u2022") else if (cell in ships) "\u25A0" else "\u00b7")
        }
    }
}

/** Dots and boxes: rows of dots with their lines (an undrawn line is a button named "line n"), boxes by owner. */
@Composable
internal fun LinesBoard(game: GameSession, s: DotsState, name: String, colors: ChatColors, act: (String) -> Unit) {
    val n = DotsRules.BOXES
    GameText(colors, "You ${s.boxOwners.count { it == game.me }} \u25A2 \u00b7 $name ${s.boxOwners.count { it == 1 - game.me }} \u25A2")
    @Composable
    fun line(id: Int, drawn: String) = if (id in s.lines) GameText(colors, drawn) else GameButton(colors, "\u00b7", "line $id") { act("line:$id") }
    for (r in 0..n) {
        Row { for (c in 0 until n) { GameText(colors, "\u2022"); line(r * n + c, "\u2500") }; GameText(colors, "\u2022") }
        if (r < n) Row {
            for (c in 0..n) {
                line(12 + r * (n + 1) + c, "\u2502")
                if (c < n) GameText(colors, when (s.boxOwners[r * n + c]) { game.me -> "You"; -1 -> " "; else -> name.take(1) })
            }
        }
    }
    if (game.status == GameStatus.Playing) {
        GameText(colors, if (s.next == game.me) "Draw a line \u00b7 close a box to go again" else "$name's move")
    }
}

/** Shapes: the discs (mine \u25CF, theirs \u25CB), my allowed cells as buttons by coordinate, the pass note. */
@Composable
internal fun ShapesBoard(game: GameSession, s: BoardState, name: String, colors: ChatColors, act: (String) -> Unit) {
    val me = game.me
    val size = ShapesRules.SIZE
    val allowed = if (s.next == me && game.status == GameStatus.Playing) ShapesRules.legalMoves(s, me) else emptyList()
    GameText(colors, "You ${s.cells.count { it == me }} \u00b7 $name ${s.cells.count { it == 1 - me }}")
    if (ShapesRules.passed(s) && game.status == GameStatus.Playing) {
        GameText(colors, if (s.next == me) "$name had no move: yours again" else "You had no move: $name's again")
    }
    for (r in 0 until size) Row {
        for (c in 0 until size) {
            val cell = r * size + c
            when {
                cell in allowed -> GameButton(colors, "+", "${'a' + c}${r + 1}") { act("place:$cell") }
                s.cells[cell] < 0 -> GameText(colors, "\u00b7")
                else -> GameText(colors, if (s.cells[cell] == me) "\u25CF" else "\u25CB")
            }
        }
    }
    if (game.status == GameStatus.Playing) GameText(colors, if (s.next == me) "Your move" else "$name's move")
}

/** Four in a row: a drop button over each column, the grid (mine \u25CF, theirs \u25CB, a winning line \u2605). */
@Composable
internal fun GridBoard(game: GameSession, s: GridState, name: String, colors: ChatColors, act: (String) -> Unit) {
    val four = GridRules.highlightedCells(s).orEmpty()
    if (game.status == GameStatus.Playing) {
        GameText(colors, if (s.next == game.me) "Your move: drop a disc" else "$name's move")
        Row { for (c in 0 until GridRules.COLUMNS) GameButton(colors, "\u2193${c + 1}") { act("drop:$c") } }
    }
    for (r in 0 until GridRules.ROWS) Row {
        for (c in 0 until GridRules.COLUMNS) {
            val cell = s.cells[r * GridRules.COLUMNS + c]
            GameText(colors, if (r * GridRules.COLUMNS + c in four) "\u2605" else if (cell < 0) "\u00b7" else if (cell == game.me) "\u25CF" else "\u25CB")
        }
    }
}
