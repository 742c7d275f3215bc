/*
 * Renders the per-game turn screens for a two-seat match: each turn composable casts the
 * selection's state to its game's type and works out whether this seat may act now. It then lays
 * out a score row, a board or choice buttons, and a status line. Boards that animate get a 0..1
 * progress from animateTurnWidth, which restarts whenever the session's update count changes.
 * TappableSurface wraps a Canvas whose taps report local offsets, and all views read colours from
 * LocalPalette.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Turn views ─────────────────────────────────────────────────────────────

@Composable
fun DrawTurn(session: GameSession, selection: Selection, text: String, flag: Boolean, onTap: (Any) -> Unit) {
    val seat = session.seat
    val theme = LocalPalette.current
    // The cast throws if the selection holds any other state type, so callers must route only
    // board games here.
    val board = selection.state as BoardState
    val boxOwners = board.boxOwners
    // The player may act only when flag is set and the selection reports this seat as the one to
    // move; everywhere else the board gets false.
    val isPending = flag && selection.currentTurn() == seat
    // Keyed on the number of updates, so every new update replays the board's progress from 0 to
    // 1.
    val width = animateTurnWidth(session.updates.size)
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Seats are assumed to be 0 and 1, so the opponent is 1 - seat; owner values matching
        // neither seat count for nobody. For seat 0 and owners [0, 1, 0] this shows 2 against 1.
        ScoreRow(session.seat, text, boxOwners.count { it == seat }, boxOwners.count { it == 1 - seat }, " \u25a2")
        Spacer(Modifier.height(6.dp))
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            DotsBoard(theme, isPending, board, onTap, width)
        }
        // Shows nothing when flag is off, the prompt when pending, and otherwise the opponent's
        // name plus "'s move".
        Text(
            if (!flag) "" else if (isPending) "Draw a line \u00b7 close a box to go again" else text + "'s move",
            style = MaterialTheme.typography.labelSmall.copy(color = theme.inkSoft, fontSize = 11.5.sp)
        )
    }
}

@Composable
fun PairsTurn(session: GameSession, selection: Selection, text: String, flag: Boolean, onTap: (Any) -> Unit) {
    val seat = session.seat
    val theme = LocalPalette.current
    val deck = selection.state as DeckState
    val isPending = flag && selection.currentTurn() == seat
    // Remembered so the flag survives recomposition; only flashNoMatch and this view read it here.
    val noMatch = remember { mutableStateOf(false) }
    // A new update count cancels any running flashNoMatch and starts it again for the latest deck.
    LaunchedEffect(session.updates.size) { flashNoMatch(deck, noMatch) }
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        ScoreRow(session.seat, text, DeckRules.pairCount(deck, session.seat), DeckRules.pairCount(deck, 1 - seat), " pairs")
        Spacer(Modifier.height(6.dp))
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            CardGrid(deck, theme, isPending, onTap, noMatch)
        }
        // Order matters: no flag means an empty line, and "No match" outranks every prompt. One
        // face-up card while pending asks for its pair; otherwise the text depends on whose turn
        // it is.
        Text(
            if (!flag) "" else if (noMatch.value) "No match" else if (isPending && deck.flipped.size == 1) "Now find its pair" else if (isPending) "Your turn: turn two cards" else text + "'s turn",
            style = MaterialTheme.typography.labelSmall.copy(color = theme.inkSoft, fontSize = 11.5.sp)
        )
    }
}

@Composable
fun ShapesTurn(session: GameSession, selection: Selection, text: String, flag: Boolean, onTap: (Any) -> Unit) {
    val seat = session.seat
    val theme = LocalPalette.current
    val state = selection.state as PlayerTurnState
    val isPending = flag && selection.currentTurn() == seat
    // Moves are only offered while it is this player's turn
    val set = remember(state, isPending) {
        // Recomputed only when state or isPending changes; off-turn the set is empty, so DiscBoard
        // receives no moves.
        if (isPending) TurnRules.legalMoves(state, seat).toSet() else emptySet()
    }
    val width = animateTurnWidth(session.updates.size, 420)
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        ScoreRow(session.seat, text, TurnRules.discCount(state, session.seat), TurnRules.discCount(state, 1 - seat))
        // When a pass occurred and it is again this seat's turn, the opponent was the one with no
        // move; otherwise this seat passed.
        if (state.passed && flag) {
            Text(
                if (state.turn == seat) text + " had no move: yours again" else "You had no move: " + text + "'s again",
                style = MaterialTheme.typography.labelSmall.copy(color = theme.inkSoft, fontSize = 11.sp)
            )
        }
        Spacer(Modifier.height(6.dp))
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            DiscBoard(theme, set, onTap, state, width)
        }
    }
}

@Composable
fun RpsTurn(session: GameSession, selection: Selection, text: String, flag: Boolean, onTap: (Any) -> Unit) {
    val theme = LocalPalette.current
    val state = selection.state as RpsState
    val throws = state.throws
    val seat = session.seat
    val scores = state.scores
    val rounds = state.rounds
    // A null entry means that seat has not thrown in the current round.
    val myThrow = throws[seat]
    val other = 1 - seat
    val theyThrew = throws[other] != null
    val last = rounds.lastOrNull()
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "You " + scores[seat] + " \u2013 " + scores[other] + " " + text,
            style = MaterialTheme.typography.titleLarge.copy(color = theme.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        )
        Text(
            "First to 3",
            style = MaterialTheme.typography.labelSmall.copy(color = theme.inkSoft, fontSize = 11.sp)
        )
        // Fades only when a round is added, since the target is the round count; the content
        // always shows the latest round.
        AnimatedContent(
            targetState = rounds.size,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "rpsRound"
        ) {
            RpsRoundResult(last, seat, text, theme)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            for (choice in listOf("r", "p", "s")) {
                // Marks the button matching this player's own throw so it takes the seat colour.
                val areEqual = myThrow == choice
                Box(
                    Modifier.size(64.dp).clip(CircleShape)
                        .background(if (areEqual) theme.playerColors[seat] else theme.tile)
                        .clickable(enabled = flag && myThrow == null, role = Role.Button) { onTap(choice) }
                        .semantics { contentDescription = choice }
                        .graphicsLayer { choiceFade(myThrow, flag, areEqual) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        when (choice) {
                            "r" -> "\u270a"
                            "p" -> "\u270b"
                            else -> "\u270c\ufe0f"
                        },
                        fontSize = 30.sp
                    )
                }
            }
        }
        Text(
            if (flag && (myThrow == null || !theyThrew)) {
                if (myThrow != null) "Thrown. Waiting for " + text + "\u2026"
                else if (theyThrew) text + " has thrown: your go!"
                else "Throw! " + text + " won't see it till they throw too"
            } else "",
            style = MaterialTheme.typography.bodySmall.copy(color = theme.inkSoft, fontSize = 12.sp)
        )
        // History appears from the second round on and lists at most the last six. Each entry is
        // this seat's throw followed by the opponent's, and any value other than "r" or "p" shows
        // as scissors.
        if (rounds.size > 1) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for (round in rounds.takeLast(6)) {
                    val mine = when (round[seat]) {
                        "r" -> "\u270a"
                        "p" -> "\u270b"
                        else -> "\u270c\ufe0f"
                    }
                    Text(
                        mine + when (round[other]) {
                            "r" -> "\u270a"
                            "p" -> "\u270b"
                            else -> "\u270c\ufe0f"
                        },
                        Modifier.clip(RoundedCornerShape(8.dp)).background(theme.panel)
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

@Composable
fun BattleshipTurn(session: GameSession, selection: Selection, text: String, flag: Boolean, onTap: (Any) -> Unit) {
    val theme = LocalPalette.current
    val fleet = selection.state as FleetLayout
    val shots = fleet.shots
    val fleets = fleet.fleets
    val seat = session.seat
    val isPending = flag && selection.currentTurn() == seat
    val width = animateTurnWidth(session.updates.size, 500)
    // Each set is rebuilt only when the fleet value changes, so board recompositions reuse the
    // flattened cells.
    val theirShips = remember(fleet) { fleets[1 - seat].flatten().toSet() }
    val theirSunk = remember(fleet) { FleetRules.sunkShips(fleet, 1 - seat).flatten().toSet() }
    val myShips = remember(fleet) { fleets[seat].flatten().toSet() }
    val mySunk = remember(fleet) { FleetRules.sunkShips(fleet, seat).flatten().toSet() }
    val myShots = remember(fleet) { shots[seat].toSet() }
    val theirShots = remember(fleet) { shots[1 - seat].toSet() }
    val lastMove = session.moves().lastOrNull()
    // The pair's first element is compared with this seat to tell whose move came last.
    val lastWasMine = lastMove != null && lastMove.first == seat
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Without flag, a summary of sunk counts replaces the prompts; the first count passes 1 -
        // seat, the second passes seat.
        val s = if (!flag) {
            "Ships sunk: yours " + FleetRules.sunkShips(fleet, 1 - seat).size + ", " + text + "'s " + FleetRules.sunkShips(fleet, seat).size
        } else {
            val extra = fleet.extraShot
            // An extra shot reads as this player's hit only if they moved last and still hold the
            // turn. If the opponent moved last and holds the turn, it is theirs.
            if (extra && lastWasMine && isPending) "Hit! Fire again \ud83d\udd25"
            else if (extra && !lastWasMine && !isPending) text + " hit you: they fire again"
            else if (isPending) "Your shot: tap their sea"
            else text + " is aiming\u2026"
        }
        Text(
            s,
            style = MaterialTheme.typography.bodySmall.copy(color = theme.ink, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
        )
        Spacer(Modifier.height(4.dp))
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
            SeaBoards(text, theirSunk, theme, seat, myShots, theirShips, fleet, width, isPending, onTap, lastWasMine, myShips, mySunk, theirShots)
        }
    }
}

@Composable
fun TappableSurface(
    size: Dp,
    label: String?,
    drawBoard: (DrawScope) -> Unit,
    drawMarks: (DrawScope) -> Unit,
    highlight: Int?,
    progress: Float,
    onTap: (Offset) -> Unit
) {
    val theme = LocalPalette.current
    // Semantics are attached only with a label, so an unlabelled surface adds no content
    // description.
    var labelled: Modifier = Modifier
    if (label != null) {
        labelled = labelled.semantics { contentDescription = label }
    }
    val modifier = Modifier.size(size).clip(RoundedCornerShape(12.dp))
        .background(Brush.verticalGradient(listOf(theme.panel, theme.panelShade)))
        .then(labelled)
        .pointerInput(onTap) { detectTapGestures { onTap(it) } }
    // The board and marks are drawn by the caller's lambdas, with highlight and progress passed on
    // to drawSurface.
    Canvas(modifier) { drawSurface(theme, drawBoard, drawMarks, highlight, progress) }
}

// Runs a 0..1 progress animation again each time the key changes
@Composable
fun animateTurnWidth(key: Int?, duration: Int = 320): Float {
    // Starts at 1 so the first frame is drawn complete before the effect's snap to 0 takes hold.
    val animated = remember { Animatable(1f) }
    // A key change cancels the running tween. The next run snaps to 0 and animates back to 1 over
    // duration ms, default 320.
    LaunchedEffect(key) {
        animated.snapTo(0f)
        animated.animateTo(1f, tween(duration))
    }
    return animated.value
}

@Composable
fun ScoreRow(seat: Int, text: String, mine: Int, theirs: Int, suffix: String = "") {
    val theme = LocalPalette.current
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // Destructures each Triple so the opponent uses 1 - seat as its colour index. For seat 1
        // this shows "You" in colour 1 and the opponent in colour 0.
        for ((name, score, colorIndex) in listOf(Triple("You", mine, seat), Triple(text, theirs, 1 - seat))) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(10.dp).clip(CircleShape).background(theme.playerColors[colorIndex]))
                Spacer(Modifier.size(5.dp))
                Text(
                    "$name $score$suffix",
                    style = MaterialTheme.typography.bodySmall.copy(color = theme.ink, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                )
            }
        }
    }
}

// Packs (origin + row * step) into the high and (origin + column * step) into the low 32 bits
fun packColors(origin: Float, step: Float, column: Int, row: Int): Long =
    ((row * step + origin).toRawBits().toLong() shl 32) or ((column * step + origin).toRawBits().toLong() and 0xffffffffL)

val COLOR_SEED = Color(0xFFFF5A4E)

const val ZERO_INT = 0
