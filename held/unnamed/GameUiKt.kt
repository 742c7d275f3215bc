/*
 * Draws the per-game play areas in Compose: a card tile, a diamond badge, a chess board wrapper, a
 * grid board, a card hand, a would-you-rather question, a truth-or-dare card and a suggestion
 * list. Each game composable casts the ChainNode's state to its own state type and works out
 * whether the local seat may act from `selected` and the current turn. It then passes derived
 * sets, animation handles and the onCommit callback to a board or row composable that reports the
 * player's choice. Selection and pulse state is keyed on the session's move count, so it resets
 * whenever a move lands. Colors come from LocalPalette.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val darkInk = Color(0xFF1F1F24)

/**
 * Both maps use the keys 1 to 6, so a piece code can look up its symbol in either map by color.
 */
internal val whitePieceSymbols = mapOf(6 to "\u2654\uFE0E", 5 to "\u2655\uFE0E", 4 to "\u2656\uFE0E", 3 to "\u2657\uFE0E", 2 to "\u2658\uFE0E", 1 to "\u2659\uFE0E")
internal val blackPieceSymbols = mapOf(6 to "\u265A\uFE0E", 5 to "\u265B\uFE0E", 4 to "\u265C\uFE0E", 3 to "\u265D\uFE0E", 2 to "\u265E\uFE0E", 1 to "\u265F\uFE0E")

/**
 * Draws a gradient tile 1.4 times as tall as it is wide, with every measure scaled from `size`.
 * For example, size 50 gives a 50 by 70 dp box with a 7 dp corner radius and 4.5 dp of padding.
 */
@Composable
internal fun diamondBadge(size: Float, modifier: Modifier = Modifier) {
    val theme = LocalPalette.current
    val shape = RoundedCornerShape((size * 0.14f).dp)
    // Modifier order matters here: the outer border is drawn on the clipped box, then padding
    // insets the content, so the second, fainter border appears as an inner frame.
    Box(
        modifier
            .size(size.dp, (size * 1.4f).dp)
            .clip(shape)
            .background(Brush.linearGradient(theme.gradient))
            .border(1.5.dp, Color.White.copy(alpha = 0.85f), shape)
            .padding((size * 0.09f).dp)
            .border(1.dp, Color.White.copy(alpha = 0.35f), RoundedCornerShape((size * 0.09f).dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text("\u2666\uFE0E", style = TextStyle(color = Color.White.copy(alpha = 0.8f), fontSize = (size * 0.34f).sp))
    }
}

/**
 * Draws a face-up playing card from a string whose index 1 is the suit. The string must have at
 * least two characters, or card[1] throws. Unplayable cards are dimmed to half opacity.
 */
@Composable
internal fun chessPieceTile(card: String, tileW: Float, playable: Boolean = false, modifier: Modifier = Modifier) {
    val theme = LocalPalette.current
    val red = card[1] == 'h' || card[1] == 'd'
    val ink = if (red) Color(0xFFD7263D) else Color(0xFF1B1B1F)
    // Font sizes are designed for a 52-wide tile and scale linearly from there. For example, tileW
    // 78 gives r = 1.5, so the rank text is 21 sp and the center suit is 39 sp.
    val r = tileW / 52f
    Box(
        modifier
            .size(tileW.dp, (tileW * 1.4f).dp)
            .graphicsLayer { alpha = if (playable) 1f else 0.5f }
            .clip(RoundedCornerShape((tileW * 0.14f).dp))
            .background(theme.cardSurface)
            .border(1.dp, Color.Black.copy(alpha = 0.12f), RoundedCornerShape((tileW * 0.14f).dp)),
    ) {
        // Rank and small suit in the top-left corner
        androidx.compose.foundation.layout.Column(Modifier.padding(start = (tileW * 0.1f).dp, top = (tileW * 0.06f).dp)) {
            Text(CardGame.rankText(card), style = TextStyle(color = ink, fontSize = 14.sp * r, fontWeight = FontWeight.Bold))
            Text(CardGame.suitSymbol(card[1]), style = TextStyle(color = ink, fontSize = 12.sp * r))
        }
        // The large suit sits at the center and is pushed down by 12% of the width so it clears
        // the corner rank.
        Text(
            CardGame.suitSymbol(card[1]),
            Modifier.align(Alignment.Center).offset(y = (tileW * 0.12f).dp),
            style = TextStyle(color = ink, fontSize = 26.sp * r),
        )
    }
}

/**
 * The cast to ChessPosition throws if the node holds another state type. Legal moves are computed
 * only on the local seat's turn, so the grid offers no moves otherwise.
 */
@Composable
internal fun RememberedOptions(c: GameSession, e: ChainNode, selected: Boolean, onCommit: (Int) -> Unit) {
    val me = c.seat
    val theme = LocalPalette.current
    val st = e.state as ChessPosition
    val side = st.sideToMove
    val myTurn = selected && e.currentTurn() == me
    // Any seat other than 0 gets -1, which ChessGrid receives as the board direction.
    val direction = if (me != 0) -1 else 1
    // These two states are keyed on the move count, so a half-made selection is cleared as soon as
    // any move is added.
    val selectedFrom = remember(c.moves.size) { mutableStateOf<Int?>(null) }
    val pendingTarget = remember(c.moves.size) { mutableStateOf<Int?>(null) }
    val legal = remember(st, myTurn) { if (myTurn) ChessHelpers.legalMoves(st) else emptyList() }
    // Gives the target squares of the legal moves that start on the selected square. For example,
    // from 12 with legal moves 12→20, 12→28 and 5→13, the result is {20, 28}. With no selection it
    // is an empty set.
    val canFrom = remember(selectedFrom.value, legal) {
        selectedFrom.value?.let { from -> legal.filter { it.from == from }.map { it.to }.toSet() } ?: emptySet()
    }
    // Square of the king of the side to move when it is in check, else -1
    val checkSquare = remember(st) { if (ChessHelpers.isInCheck(st, side)) st.board.indexOf(side * 6) else -1 }
    val lastMove = st.lastMove
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The selection states are passed as mutable holders so ChessGrid can set and clear them
        // itself.
        ChessGrid(direction, st, theme, checkSquare, lastMove, myTurn, canFrom, legal, selectedFrom, pendingTarget, onCommit)
    }
}

@Composable
internal fun PollOptions(c: GameSession, e: ChainNode, selected: Boolean, onCommit: (Int) -> Unit) {
    val theme = LocalPalette.current
    val st = e.state as GridState
    // When highlightedCells returns null, the null is passed through to PollBoard unchanged
    // instead of becoming an empty set.
    val sizes = remember(st) { GameRules.highlightedCells(st)?.toSet() }
    val canPlay = selected && e.currentTurn() == c.seat
    // The pulse replays over 380 ms each time the move count changes.
    val pulse = animateProgress(c.moves.size, 380)
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        PollBoard(theme, canPlay, st, onCommit, pulse, sizes)
    }
}

@Composable
internal fun cardAnswerList(c: GameSession, e: ChainNode, chosen: String, selected: Boolean, onCommit: (Int) -> Unit) {
    val theme = LocalPalette.current
    val st = e.state as GameState
    val turn = st.turn
    val hands = st.hands
    val me = c.seat
    val myTurn = selected && turn == me
    // Empty whenever it is not the local seat's turn. Otherwise it holds the local hand's cards
    // that CardGame.isPlayable accepts.
    val canPlay = remember(st, myTurn) {
        if (myTurn) {
            (if (me != turn) emptyList() else hands[me].filter { CardGame.isPlayable(st, it) }).toSet()
        } else {
            emptySet()
        }
    }
    // Sorts by the suit character, then by the rank character's code. So within a suit '9h' comes
    // before 'Ah', and 'Kh' before 'Qh'.
    val sorted = remember(hands[me]) { hands[me].sortedWith(compareBy({ it[1] }, { it[0] })) }
    // Keyed on the move count, so the highlighted card is cleared after every move.
    val sel = remember(c.moves.size) { mutableStateOf<String?>(null) }
    Box(Modifier.fillMaxWidth()) { cardRow(selected, myTurn, chosen, st, canPlay, theme, onCommit, sorted, sel, me) }
}

/**
 * Picks are indexed by seat, and 1 - c.seat assumes exactly seats 0 and 1. A null entry means no
 * pick yet.
 */
@Composable
internal fun wouldYouRatherCard(
    c: GameSession, e: ChainNode, w: PlayerRef, partner: String,
    selected: Boolean, onCommit: (String) -> Unit,
) {
    val palette = LocalPalette.current
    val st = e.state as BracketState
    val rs = w.content() as RoundContent
    val count = st.rounds
    val choices = st.picks
    // The question index wraps through order. For example, order [3, 0, 2] with index 4 reads
    // order[1] = 0, giving questions[0]. An empty order throws on the modulo.
    val (a, b) = rs.questions[st.order[st.index % st.order.size]]
    val mine = choices[c.seat]
    val theirs = choices[1 - c.seat]
    val both = st.hasAllPicks()
    androidx.compose.foundation.layout.Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Would you rather\u2026",
            style = MaterialTheme.typography.titleSmall.copy(color = palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold),
        )
        androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
        listOf("a" to a, "b" to b).forEach { (id, text) ->
            val isMine = mine == id
            // The partner's pick is only outlined once both seats have picked, so an early pick
            // stays hidden.
            val other = both && theirs == id
            Box(
                Modifier
                    .fillMaxWidth(0.94f)
                    .padding(vertical = 5.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (isMine) palette.accents[0].copy(alpha = 0.6f) else palette.surfaceMuted)
                    .border(if (other) 2.dp else 0.dp, if (other) palette.accents[1] else Color.Transparent, RoundedCornerShape(16.dp))
                    .clickable(enabled = selected && mine == null) { onCommit(id) }
                    .padding(horizontal = 14.dp, vertical = 14.dp),
            ) {
                androidx.compose.foundation.layout.Column {
                    Text(
                        text,
                        style = MaterialTheme.typography.bodyMedium.copy(color = palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
                    )
                    if (isMine || other) {
                        val dots = listOfNotNull(if (isMine) "You" else null, if (other) partner else null)
                            .joinToString(" & ")
                        Text(dots, style = MaterialTheme.typography.labelSmall.copy(color = palette.textSecondary, fontSize = 11.sp))
                    }
                }
            }
        }
        androidx.compose.foundation.layout.Spacer(Modifier.height(10.dp))
        AnimatedContent(
            targetState = when {
                // The match text differs only by whether the mode is Couples.
                both && theirs == mine -> if (w.mode == SessionMode.Couples) "A match! \uD83D\uDC9E" else "A match! \uD83D\uDE4C"
                both -> "Different picks"
                mine != null -> "Waiting for $partner\u2026"
                else -> "Pick one: $partner won't see it until they pick too"
            },
            label = "ratherStatus",
        ) { status ->
            Text(status, color = palette.textSecondary)
        }
        if (count > 0) {
            Text("In sync: ${st.matches} of $count", style = MaterialTheme.typography.labelSmall.copy(color = palette.textSecondary, fontSize = 11.sp))
        }
        // onCommit("next") is offered only after both picks are in and only on the selected node.
        if (both && selected) {
            androidx.compose.foundation.layout.Spacer(Modifier.height(10.dp))
            veryButton("Next question", { onCommit("next") }, primary = true)
        }
    }
}

/**
 * Only the seat equal to reader gets buttons. With no prompt it commits 1 for Truth or 2 for Dare.
 * With a prompt it commits 3 for Done or 4 for Another.
 */
@Composable
internal fun truthOrDareCard(c: GameSession, e: ChainNode, partner: String, selected: Boolean, onCommit: (Int) -> Unit) {
    val theme = LocalPalette.current
    val st = e.state as TruthOrDareState
    val reader = st.reader
    val count = st.round
    val prompt = st.prompt
    val mine = reader == c.seat
    val canAct = selected && mine
    // The null-prompt branches come first, so the later branches can read prompt.first without a
    // null check.
    val headline: String = when {
        prompt == null && canAct -> "Your turn: truth or dare?"
        prompt == null -> "$partner is choosing\u2026"
        mine -> "Your ${prompt.first}"
        else -> "$partner's ${prompt.first}"
    }
    androidx.compose.foundation.layout.Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(headline, style = MaterialTheme.typography.labelLarge.copy(color = theme.textSecondary, fontSize = 13.sp))
        androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
        // Keyed on the whole prompt pair, so a new prompt crossfades in. A null prompt shows empty
        // text.
        AnimatedContent(
            targetState = st.prompt,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "todCard",
        ) { card ->
            Text(card?.second?.toString() ?: "", color = theme.textPrimary)
        }
        androidx.compose.foundation.layout.Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally)) {
            if (canAct && prompt == null) {
                veryButton("Truth", { onCommit(1) }, primary = true)
                veryButton("Dare", { onCommit(2) }, primary = true)
            } else if (canAct) {
                veryButton("Done", { onCommit(3) }, primary = true)
                veryButton("Another", { onCommit(4) })
            }
        }
        // Round 0 shows no label, and a round of 2 shows "Round 3".
        if (count > 0) {
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            Text("Round ${count + 1}", style = MaterialTheme.typography.labelSmall.copy(color = theme.textSecondary, fontSize = 11.sp))
        }
    }
}

@Composable
internal fun suggestionList(c: GameSession, e: ChainNode, selected: Boolean, onCommit: (Int) -> Unit) {
    val theme = LocalPalette.current
    val st = e.state as ActionDispatcherState
    val options = remember(st) { ScheduleHelpers.options(st) }
    val canPick = selected && e.currentTurn() == c.seat
    // Parses the second part of the latest history entry as an Int. The result is null if there is
    // no history or the text is not numeric.
    val lastTag = c.history().lastOrNull()?.second?.toIntOrNull()
    // Uses the default 260 ms pulse, restarted on each new move.
    val pulse = animateProgress(c.moves.size)
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        SuggestionBox(
            theme,
            canPick,
            st,
            onCommit,
            lastTag,
            pulse,
            options,
        )
    }
}

// Replays a 0 to 1 progress animation whenever the tag changes
@Composable
internal fun animateProgress(tag: Int?, durationMillis: Int = 260): Animatable<Float, AnimationVector1D> {
    // The Animatable is created once, starting at 1. The effect still runs on first composition,
    // so it also plays when the composable first appears.
    val progress = remember { Animatable(1f) }
    LaunchedEffect(tag) {
        // A change of tag cancels any running animation, and snapping first makes every replay
        // start from 0 rather than from mid-flight.
        progress.snapTo(0f)
        progress.animateTo(1f, tween(durationMillis))
    }
    return progress
}
