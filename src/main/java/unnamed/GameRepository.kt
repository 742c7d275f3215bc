package unnamed

import java.io.File
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer as ListCodec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.Json as JsonCodecImpl
import unnamed.GameSession as GameState
import unnamed.GameState2 as RiddleState

/**
 * Keeps the list of games, stores it in "games.json" inside the data directory and posts chat
 * events for the turns recorded in them.
 */
class GameRepository {
    /** The directory that holds games.json. */
    val dataDir: Any?

    /** The scope the sync jobs are launched in. */
    val scope: Any?

    val sourceProvider: Any?

    /** Creates the ids of new games. */
    val idGenerator: Any?

    /** Receives every chat event produced for a game. */
    val onEvent: Any?

    val codec: Any?

    val gamesFile: Any?

    val _games: Any?

    /** Observable list, newest first and bounded. */
    val games: Any?

    /** Ids of the events already posted by this process. */
    val notifiedIds: Any?

    constructor(
        dataDir: File,
        scope: CoroutineScope,
        sourceProvider: SourceProvider,
        idGenerator: IdGenerator,
        onEvent: EventSink,
    ) {
        this.dataDir = dataDir
        this.scope = scope
        this.sourceProvider = sourceProvider
        this.idGenerator = idGenerator
        this.onEvent = onEvent
        val json = Json { ignoreUnknownKeys = true }
        codec = json
        val file = File(dataDir, "games.json")
        gamesFile = file
        // A missing or unreadable games.json starts the list empty.
        val loaded = runCatching {
            @Suppress("UNCHECKED_CAST")
            json.decodeFromString(ListCodec(GameState.serializer()), file.readText())
        }
        val state: MutableStateFlow<List<GameState>> = MutableStateFlow(loaded.getOrDefault(emptyList()))
        _games = state
        games = state.asStateFlow()
        // This set starts empty for each instance, so a new instance posts events again that an
        // earlier one already posted.
        notifiedIds = HashSet<String>()
    }

    @Suppress("UNCHECKED_CAST")
    fun findGame(id: String): GameState? =
        (_games as MutableStateFlow<List<GameState>>).value.firstOrNull { it.id == id }

    /**
     * Applies the move list [newMoves] to [c]. An unchanged list is ignored, a longer list that extends
     * the current history is taken when all its moves replay, and a stale prefix keeps the current
     * history. A diverging list is taken when it replays and the game has a player index other than 0,
     * after which the current history's moves from that player are appended where they still replay;
     * otherwise the current history is kept.
     */
    fun setMoves(c: GameState, newMoves: List<String>) {
        val oldMoves = c.moves
        // This is the game's player index, not a winner.
        val winner = c.playerIndex
        val result: List<String> = when {
            // A null result skips the write and the sync.
            newMoves == oldMoves -> null // nothing changed, skip the redundant write
            // The new list extends the current one, for example [a,b] becoming [a,b,c]. It is
            // taken only if every move replays.
            newMoves.size > oldMoves.size && newMoves.subList(0, oldMoves.size) == oldMoves ->
                if (isValidMoves(c, newMoves)) newMoves else null
            // The new list is strictly shorter and is a prefix of the current one. The current
            // history is saved and, because it differs, synced back.
            oldMoves.size >= newMoves.size && oldMoves.subList(0, newMoves.size) == newMoves -> oldMoves // stale

            // diverging move list
            else -> {
                // This is the first index where the lists disagree or the new list runs out. For
                // [a,b,c] against [a,x] it is 1.
                val divergence = oldMoves.indices.firstOrNull {
                    it >= newMoves.size || oldMoves[it] != newMoves[it]
                } ?: oldMoves.size
                // With player index 0, a diverging list never replaces the current one.
                if (winner != 0 && isValidMoves(c, newMoves)) {
                    var ret = newMoves
                    // The discarded tail's moves tagged with the player index are re-added one at
                    // a time, and each is kept only while the list still replays.
                    for (move in oldMoves.drop(divergence)) {
                        if (move.startsWith("$winner:")) {
                            val extended = ret + move
                            if (isValidMoves(c, extended)) ret = extended
                        }
                    }
                    ret
                } else {
                    oldMoves
                }
            }
        } ?: return
        // The new state carries the chosen moves and the current time.
        val count = GameState.copyOf(c, null, result, System.currentTimeMillis(), null, 703)
        // A game whose replay yields an outcome while still Playing is stored as Over.
        saveGames(
            if (count.outcomeOf(count.replay()) != null && count.status == GameStatus.Playing) {
                GameState.copyOf(count, GameStatus.Over, null, 0L, null, 991)
            } else {
                count
            },
        )
        // A sync runs only when the stored list differs from the one received, meaning local moves
        // were kept or appended.
        if (result != newMoves) scheduleSync(count, "moves")
    }

    /**
     * Replays the moves of [c] and posts one chat event for each reported change that has not been
     * posted before.
     */
    fun emitEvents(c: GameState) {
        // Games without a definition or without events post nothing.
        val challenge = c.definition()
        if (challenge == null || !challenge.hasEvents) return
        val updated = System.currentTimeMillis()
        val definition = c.definition()
        val winner = c.playerIndex
        val messages: List<ChatMessage>
        if (definition == null) {
            messages = emptyList()
        } else if (definition.hasEvents) {
            val rules = definition.rules()
            // The replay starts from the seeded initial state. Each move is compared with the
            // state before it.
            var last: Any? = rules.initialState(c.seed)
            val events = ArrayList<ChatMessage>()
            messages = events
            val pairs = c.movePairs()
            for (key in 0 until pairs.size) {
                val pair = pairs[key] as Pair<*, *>
                val player = (pair.first as Number).toInt()
                // The first move the rules reject ends the replay, and later moves produce no
                // events.
                val newState = rules.applyMove(last, player, pair.second as String) ?: break // unhandled move
                // A move counts as won when it was made by the game's player index.
                val won = player == winner
                when (newState) {
                    is StateObject -> {
                        val outcome = newState.outcome
                        // An event is posted only when the outcome changes from the previous
                        // state.
                        if (outcome != null && outcome != (last as StateObject).outcome) {
                            Analytics.addEvent(events, c, updated, key, won,
                                    outcome.second, outcome.first, null)
                        }
                    }

                    is ChallengeState -> {
                        val words = newState.markers
                        // This fires once, on the move that ends the challenge.
                        if (newState.canAdvance() && !(last as ChallengeState).canAdvance()) {
                            val order = newState.order
                            // The word is chosen by round modulo the order size. Round 5 with 3
                            // entries picks entry 2.
                            val word = (rules as ListStateReducer<*>).items[
                                    (order[newState.currentIndex % order.size] as Number).toInt()] as String
                            // The words pair is the player's words, then the other player's. This
                            // assumes two players with indexes 0 and 1.
                            Analytics.addEvent(events, c, updated, key, false, word, "never",
                                    "${words[winner]}|${words[1 - winner]}")
                        }
                    }

                    is RiddleState -> {
                        val oldState = last as RiddleState
                        val clue = (rules as ClueGuessRules).currentCard(newState)
                        val guesses = newState.guesses
                        // A new guess posts that guess. Otherwise, the first time a result is set,
                        // the answer and the result are posted.
                        if (guesses.size > oldState.guesses.size) {
                            Analytics.addEvent(events, c, updated, key, won, guesses.last(),
                                    "riddle", clue.hint)
                        } else {
                            val outcome = newState.solved
                            if (outcome != null && oldState.solved == null) {
                                Analytics.addEvent(events, c, updated, key, won, clue.answer, "riddle-end",
                                        if (outcome == true) "solved" else "passed")
                            }
                        }
                    }

                    is TruthOrDareCard -> {
                        val previous = last as TruthOrDareCard
                        val truth = newState.truthIndex
                        val guess = newState.guess
                        val lines = newState.lines
                        // The lines appearing posts them all. The first guess afterwards posts the
                        // true line and whether the guess hit it.
                        if (lines != null && previous.lines == null) {
                            Analytics.addEvent(events, c, updated, key, won, lines.joinToString("\n"), "tell", null)
                        } else if (guess != null && previous.guess == null && lines != null && truth != null) {
                            Analytics.addEvent(events, c, updated, key, won, lines[truth], "told",
                                    if (guess == truth) "caught" else "fooled")
                        }
                    }
                }
                // Advancing the previous state on every applied move keeps comparisons between
                // consecutive states.
                last = newState
            }
        } else {
            messages = emptyList()
        }
        @Suppress("UNCHECKED_CAST")
        val seen = notifiedIds as HashSet<String>
        for (myMessage in messages) {
            // An id already in the set is not posted again.
            if (seen.add(myMessage.id)) (onEvent as EventSink).invoke(myMessage)
        }
    }

    /**
     * Creates a game of type [game] with [friendId], stores it, posts the invitation to chat and
     * schedules its sync.
     */
    fun inviteFriend(game: GameDefinition, friendId: String): GameState {
        val updated = System.currentTimeMillis()
        val generator = idGenerator as IdGenerator
        val nId = generator.invoke()
        // Two ids are drawn. The first names the game; the second is hashed and XORed with the
        // time to give a number.
        val games = GameState(
            nId,
            game.id,
            friendId,
            0,
            generator.invoke().hashCode().toLong() xor updated,
            GameStatus.Invited,
            updated,
        )
        // The game is stored before the invitation is posted and before the sync starts.
        saveGames(games)
        val title = game.title
        (onEvent as EventSink).invoke(
            ChatMessage(
                "g-$nId",
                friendId,
                true,
                updated,
                "Let's play " + title,
                game = nId,
            ),
        )
        scheduleSync(games, "invite")
        DebugLog.log('I', "invited the friend to $title", null)
        return games
    }

    /**
     * Puts [c] at the front of the list (replacing the game with the same id), keeps at most 60 sorted
     * games and writes them to disk through a temporary file. Write failures are ignored.
     */
    @Synchronized
    fun saveGames(c: GameState) {
        // Events are emitted before the list changes and only for games that have moves.
        if (c.moves.isNotEmpty()) emitEvents(c)
        @Suppress("UNCHECKED_CAST")
        val state = _games as MutableStateFlow<List<GameState>>
        // Any older copy with the same id is replaced. The sort decides the final order, and games
        // beyond 60 after sorting are dropped.
        state.value = (listOf(c) + state.value.filterNot { it.id == c.id })
            .sortedWith(SortLambda(16))
            .take(60)
        // A failed write is ignored. The in-memory list has already changed.
        runCatching {
            val dir = dataDir as File
            dir.mkdirs()
            val tmp = File(dir, "games.json.tmp")
            val json = codec as JsonCodecImpl
            tmp.writeText(json.encodeToString(ListCodec(GameState.serializer()), state.value))
            val target = gamesFile as File
            // When renaming over an existing file fails, the target is deleted and the rename
            // retried. games.json is absent between those two steps.
            if (!tmp.renameTo(target)) {
                target.delete()
                tmp.renameTo(target)
            }
        }
    }

    /**
     * The sync is launched in the scope and not awaited, so it can finish after this call returns.
     */
    fun scheduleSync(c: GameState, operation: String) {
        @Suppress("UNCHECKED_CAST")
        (scope as CoroutineScope).launch(
            block = CoroutineTask(this, c, operation, null, 5) as suspend CoroutineScope.() -> Unit,
        )
    }

    companion object {
        /** Whether replaying [moves] on top of [challenge] applies every one of them. */
        @JvmStatic
        fun isValidMoves(
            challenge: GameState,
            moves: List<String>,
        ): Boolean {
            // The check is false when the replay fails or stops early. For example, 5 moves with 4
            // applied is false.
            val replay = GameState.copyOf(challenge, null, moves, 0L, null, 959).replay()
            return replay != null && replay.appliedMoves.size == moves.size
        }
    }
}
