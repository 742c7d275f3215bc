package unnamed

// Not of the first commit: the chat's games (its game button, the picker and one page per kind),
// a plain page written from the hub's game calls (GameRepository, GameDefinition and the rules of
// each kind). The held game screens (GameTurns, GameUiKt, GameBoardComposable, ...) draw other
// shapes of these states with composables that exist nowhere, so they stay held (README); the clue
// page's hint row is the first commit's TurnHintContent, with its button and labels written here.

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.StateFlow

/** Accepts an invitation made to this side (seat 1), as the held acceptGame does. */
internal fun GameRepository.acceptGame(id: String) {
    val game = findGame(id)?.takeIf { it.status == GameStatus.Invited && it.me == 1 } ?: return
    val accepted = GameSession.copyOf(game, GameStatus.Playing, null, System.currentTimeMillis(), null, 735)
    saveGames(accepted)
    scheduleSync(accepted, "accept")
}

/** Declines (or, from seat 0, withdraws) an invitation, as the held declineGame does. */
internal fun GameRepository.declineGame(id: String) {
    val game = findGame(id)?.takeIf { it.status == GameStatus.Invited } ?: return
    val declined = GameSession.copyOf(game, GameStatus.Declined, null, System.currentTimeMillis(), null, 735)
    saveGames(declined)
    scheduleSync(declined, "decline")
}

/** Ends a running game as lost by this side, as the held resignGame does. */
internal fun GameRepository.resignGame(id: String) {
    val game = findGame(id)?.takeIf { it.status == GameStatus.Playing } ?: return
    val over = GameSession.copyOf(game, GameStatus.Over, null, System.currentTimeMillis(), game.me, 223)
    saveGames(over)
    scheduleSync(over, "resign")
}

/** This side's [move]: null when it is taken (and sent), else why the rules refused it. */
internal fun GameRepository.play(id: String, move: String): String? {
    val game = findGame(id)?.takeIf { it.status == GameStatus.Playing } ?: return "The game is not running"
    val moves = game.moves + "${game.me}:$move"
    if (!GameRepository.isValidMoves(game, moves)) {
        val turn = game.replay()?.let { game.definition()?.rules()?.winner(it.state) }
        return if (turn != null && turn != game.me) "Not your turn" else "That move isn't allowed"
    }
    setMoves(game, moves)
    scheduleSync(findGame(id)!!, "moves")
    return null
}

/** The friend's chat with its game button; a picked game's page takes the chat's place until closed. */
@Composable
internal fun ChatWithGames(friend: ActionCallbacks, vm: ChatViewModel, colors: ChatColors, chat: @Composable () -> Unit) {
    val repo = vm.repository.games
    @Suppress("UNCHECKED_CAST")
    val all by (repo.games as StateFlow<List<GameSession>>).collectAsState()
    // null: the chat; "": the picker; else the open game's id.
    var open by remember(friend.id) { mutableStateOf<String?>(null) }
    // Why a move was refused, with the moves it was refused after: a later move makes it stale.
    var note by remember(friend.id, open) { mutableStateOf<Pair<List<String>?, String>?>(null) }
    val shown = open
    if (shown == null) {
        Column(Modifier.fillMaxSize()) {
            GameButton(colors, "\uD83C\uDFAE Games") { open = "" }
            chat()
        }
        return
    }
    BackHandler { open = if (shown.isEmpty()) null else "" }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        val game = all.firstOrNull { it.id == shown }
        if (game == null) {
            GameText(colors, "Games with ${friend.name}", big = true)
            for (g in all.filter { it.friendId == friend.id }) {
                GameButton(colors, "${g.definition()?.title ?: g.kind} \u00b7 ${statusLine(g, friend.name)}") { open = g.id }
            }
            for (def in GameDefinition.all) {
                GameButton(colors, "Play ${def.title}") { open = repo.inviteFriend(def, friend.id).id }
            }
            return@Column
        }
        val act: (String) -> Unit = { move -> note = repo.play(game.id, move)?.let { repo.findGame(game.id)?.moves to it } }
        GameText(colors, game.definition()?.title ?: game.kind, big = true)
        GameText(colors, statusLine(game, friend.name))
        note?.takeIf { it.first == game.moves }?.let { GameText(colors, it.second) }
        when (game.status) {
            GameStatus.Invited -> if (game.me == 1) {
                Row {
                    GameButton(colors, "Accept") { repo.acceptGame(game.id) }
                    GameButton(colors, "Decline") { repo.declineGame(game.id) }
                }
            }
            GameStatus.Playing, GameStatus.Over -> {
                when (val state = game.replay()?.state) {
                    is GameState -> EightsBoard(game, state, friend.name, colors, act)
                    is GameState2 -> ClueBoard(game, state, friend.name, colors, act)
                    is ChallengeState -> NeverBoard(game, state, friend.name, colors, act)
                    is RpsState -> RpsBoard(game, state, friend.name, colors, act)
                    is BracketState -> RatherBoard(game, state, friend.name, colors, act)
                    is TruthOrDareState -> TruthBoard(game, state, friend.name, colors, act)
                    is DeckState -> PairsBoard(game, state, friend.name, colors, act)
                    is FleetLayout -> FleetBoard(game, state, friend.name, colors, act)
                    is DotsState -> LinesBoard(game, state, friend.name, colors, act)
                    is BoardState -> ShapesBoard(game, state, friend.name, colors, act)
                    is GridState -> GridBoard(game, state, friend.name, colors, act)
                }
                if (game.status == GameStatus.Playing) GameButton(colors, "Resign") { repo.resignGame(game.id) }
            }
            GameStatus.Declined -> Unit
        }
    }
}

/** Where [game] stands, seen from this side. */
private fun statusLine(game: GameSession, name: String): String = when (game.status) {
    GameStatus.Invited -> if (game.me == 1) "$name invites you to play" else "Waiting for $name to accept"
    GameStatus.Declined -> "Declined"
    GameStatus.Over -> game.outcomeOf(game.replay())?.let { o ->
        when (o.winner) {
            null -> "Over: ${o.why}"
            game.me -> "You won: ${o.why}"
            else -> "$name won: ${o.why}"
        }
    } ?: "Over"
    GameStatus.Playing -> game.replay()?.let { game.definition()?.rules()?.winner(it.state) }?.let {
        if (it == game.me) "Your turn" else "$name's turn"
    } ?: "Playing"
}

private fun cardText(card: String) = CardGame.rankText(card) + CardGame.suitSymbol(card[1])

/** Eights: the pile's top and suit, the friend's count, my hand; an eight asks for the next suit. */
@Composable
private fun EightsBoard(game: GameSession, s: GameState, name: String, colors: ChatColors, act: (String) -> Unit) {
    var eight by remember(game.moves.size) { mutableStateOf<String?>(null) }
    GameText(colors, "Pile: ${cardText(s.top)} \u00b7 suit ${CardGame.suitSymbol(s.suit)} \u00b7 stock ${(CardGame.drawPileAndWaste(s).first as List<*>).size}")
    GameText(colors, "$name holds ${s.hands[1 - game.me].size} cards")
    for (line in s.hands[game.me].sortedWith(compareBy({ it[1] }, { it[0] })).chunked(6)) Row(Modifier.fillMaxWidth()) {
        for (card in line) GameButton(colors, cardText(card)) { if (card[0] == '8') eight = card else act("play:$card") }
    }
    val chosen = eight
    if (chosen != null) {
        Row { for (suit in CardGame.SUITS) GameButton(colors, CardGame.suitSymbol(suit as Char)) { act("play:$chosen:$suit") } }
    } else if (game.status == GameStatus.Playing) {
        Row {
            GameButton(colors, "Draw") { act("draw") }
            GameButton(colors, "Pass") { act("pass") }
        }
    }
}

/** Clue and guess: the giver sees the card and gives clues; the other guesses or gives up. */
@Composable
private fun ClueBoard(game: GameSession, s: GameState2, name: String, colors: ChatColors, act: (String) -> Unit) {
    val card = (game.definition()!!.rules() as ClueGuessRules).currentCard(s)
    GameText(colors, "Score ${s.score[game.me]}")
    if (s.clues.isNotEmpty()) GameText(colors, "Clues: " + s.clues.joinToString("  "))
    if (s.guesses.isNotEmpty()) GameText(colors, "Guesses: " + s.guesses.joinToString(", "))
    val giver = game.me == s.giver
    when {
        s.solved != null -> {
            GameText(colors, (if (s.solved == true) "Solved: " else "Given up: ") + card.answer)
        }
        giver -> {
            GameText(colors, "Your card: ${card.answer} (${card.hint})")
            GameField(colors, "A clue", "Give clue") { act("clue:$it") }
        }
        s.clues.isNotEmpty() -> GameField(colors, "Your guess", "Guess") { act("guess:$it") }
    }
    // The first commit's hint row: another card, give up, or the next turn.
    val moves = object : GameCallbacks {
        override fun onAnotherCard(game: GameSession) = act("skip")
        override fun onGiveUp(game: GameSession) = act("pass")
        override fun onGuessTurn(game: GameSession) = act("next")
    }
    if (game.status == GameStatus.Playing) Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        CompositionLocalProvider(LocalGameColors provides colors) {
            with(TurnHintContent(s, giver, moves, game, name, false, 1)) { Content() }
        }
    }
}

/** What the hint rows' buttons do; each kind's row calls its own. */
interface GameCallbacks {
    fun onTruth(game: GameSession) = Unit
    fun onDare(game: GameSession) = Unit
    fun onAnother(game: GameSession) = Unit
    fun onDone(game: GameSession) = Unit
    fun onGuessTurn(game: GameSession) = Unit
    fun onAnotherCard(game: GameSession) = Unit
    fun onGiveUp(game: GameSession) = Unit
}

private val LocalGameColors = staticCompositionLocalOf<ChatColors> { error("no game colours") }

/** The hint rows' button: [primary] ones stand on the accent colour. */
@Composable
internal fun HintButton(label: String, primary: Boolean, onClick: () -> Unit) {
    val colors = LocalGameColors.current
    Text(
        label, Modifier.padding(4.dp).background(if (primary) colors.accent else colors.actionBackground).clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = if (primary) colors.onAccent else colors.onAction, fontSize = 15.sp,
    )
}

/** The hint rows' labels. */
internal object HintLabels {
    @Composable
    fun renderLabel(text: String, modifier: Modifier = Modifier) =
        Text(text, modifier.padding(4.dp), color = LocalGameColors.current.textSecondary, fontSize = 14.sp)

    /** A line about [name]; a dot leads it while they are active. */
    @Composable
    fun renderSmallLabel(name: String, text: String, active: Boolean) =
        Text((if (active) "\u25CF " else "") + text, Modifier.padding(4.dp), color = LocalGameColors.current.textSecondary, fontSize = 13.sp)
}

/** Never have I ever: both answer, the answers show once both are in, then the next statement. */
@Composable
private fun NeverBoard(game: GameSession, s: ChallengeState, name: String, colors: ChatColors, act: (String) -> Unit) {
    val items = (game.definition()!!.rules() as ListStateReducer<*>).items
    GameText(colors, "Never have I ever ${items[s.order[s.currentIndex % s.order.size]]}")
    GameText(colors, "Have: you ${s.scores[game.me]} \u00b7 $name ${s.scores[1 - game.me]}")
    val mine = s.markers[game.me]
    when {
        s.canAdvance() -> {
            GameText(colors, "You: $mine \u00b7 $name: ${s.markers[1 - game.me]}")
            GameButton(colors, "Next") { act("next") }
        }
        mine == null -> Row {
            GameButton(colors, "Never") { act("never") }
            GameButton(colors, "Have") { act("have") }
        }
        else -> GameText(colors, "You: $mine \u00b7 waiting for $name")
    }
}

@Composable
internal fun GameText(colors: ChatColors, text: String, big: Boolean = false) =
    Text(text, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = if (big) colors.textPrimary else colors.textSecondary, fontSize = if (big) 17.sp else 14.sp)

@Composable
internal fun GameButton(colors: ChatColors, text: String, desc: String? = null, onClick: () -> Unit) =
    Text(
        text, Modifier.padding(4.dp).background(colors.actionBackground).clickable(onClick = onClick)
            .semantics { if (desc != null) contentDescription = desc }.padding(horizontal = 10.dp, vertical = 6.dp),
        color = colors.onAction, fontSize = 15.sp,
    )

/** A text field and its button; the field empties once its text is taken. */
@Composable
private fun GameField(colors: ChatColors, hint: String, action: String, onDone: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        BasicTextField(
            text, { text = it }, Modifier.weight(1f),
            textStyle = TextStyle(color = colors.textPrimary, fontSize = 16.sp), cursorBrush = SolidColor(colors.accent),
            decorationBox = { inner -> if (text.isEmpty()) Text(hint, color = colors.textSecondary); inner() },
        )
        GameButton(colors, action) { onDone(text); text = "" }
    }
}
