package unnamed

// Not of the first commit: the game records, the catalog of kinds and the sync written from the calls
// of GameRepository, the rules (CardGame, ClueGuessRules, ListStateReducer) and GameSessionSerializer.

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/** One stored move: "<seat>:<move>", e.g. "0:play:Qh". */
typealias Move = String
typealias IdGenerator = () -> String
typealias EventSink = (ChatMessage) -> Unit

/** Carries a game to its friend; the operation says why ("invite", "moves", "accept", ...). */
typealias SourceProvider = suspend (GameSession, String) -> Unit

@Serializable
enum class GameStatus { Invited, Playing, Declined, Over }

/** The rules of one kind of game: states are replayed from the seed, one move at a time. */
interface GameRules2<S> {
    fun initialState(seed: Long): S
    /** The state after [player]'s [move], or null when the move is not allowed. */
    fun applyMove(state: S, player: Int, move: String): S?
    /** How the game ended, or null while it runs. */
    fun verdict(state: S): Outcome?
    /** Whose move it is, when the rules know. */
    fun winner(state: S): Int?
}

/** A game state that reports the result of its last round as (event kind, text). */
interface StateObject {
    val outcome: Pair<String, String>?
}

/** A two-truths round: the lines told, which one is true, and the friend's guess. */
data class TruthOrDareCard(val lines: List<String>?, val truthIndex: Int?, val guess: Int?)

/** Never/have: the order of the statements, the round, each player's answer and scores. */
data class ChallengeState(val order: List<Int>, val currentIndex: Int, val markers: List<String?>, val scores: List<Int>) {
    fun canAdvance(): Boolean = markers.all { it != null }
}

/** Clue and guess: the giver gives up to five clues, the other guesses the card's answer. */
data class GameState2(
    val order: List<Int>,
    val index: Int,
    val giver: Int,
    val clues: List<String>,
    val guesses: List<String>,
    val solved: Boolean?,
    val score: List<Int>,
)

data class Question(val answer: String, val synonyms: List<String> = emptyList(), val hint: String = "")

object ArrayUtil {
    /** The trimmed text cut to [max] characters; null when nothing is left. */
    fun limitText(max: Int, text: String): String? = text.trim().take(max).ifEmpty { null }
}

object Normalizer2 {
    /** Lower case, accents and punctuation dropped, single spaces: what a guess is compared as. */
    fun normalize(text: String): String =
        java.text.Normalizer.normalize(text.lowercase(), java.text.Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
            .trim()
}

/** The outcome of replaying a game: the state reached and the moves that applied. */
class Replay(val state: Any?, val appliedMoves: List<Move>)

/** One kind of game the app offers. */
class GameDefinition(val id: String, val title: String, val hasEvents: Boolean, make: () -> GameRules2<*>) {
    private val made by lazy(make)

    @Suppress("UNCHECKED_CAST")
    fun rules(): GameRules2<Any?> = made as GameRules2<Any?>

    companion object {
        val all: List<GameDefinition> = listOf(
            GameDefinition("eights", "Eights", false) { CardGame.DEFAULT },
            GameDefinition("clue", "Clue and guess", true) {
                ClueGuessRules(listOf(Question("moon", listOf("the moon"), "sky"), Question("piano", hint = "music"), Question("river", hint = "nature")))
            },
            GameDefinition("never", "Never have I ever", true) {
                ListStateReducer(listOf("sung on a stage", "missed a flight", "eaten a whole cake alone"))
            },
            GameDefinition("rps", "Rock paper scissors", false) { RpsRules },
            GameDefinition("rather", "Would you rather", false) {
                RatherRules(listOf("fly" to "be invisible", "live by the sea" to "live in the mountains", "only sing" to "only whisper"))
            },
            GameDefinition("truth", "Truth or dare", false) {
                TruthOrDareRules(listOf("What song do you secretly love?", "What was your worst haircut?"), listOf("Sing the chorus of the song playing", "Do ten jumping jacks"))
            },
            GameDefinition("pairs", "Pairs", false) { PairsRules(listOf("Sun", "Moon", "Star", "Tree", "Fish", "Bird", "Leaf", "Rose")) },
            GameDefinition("battleship", "Battleship", false) { FleetRules },
            GameDefinition("draw", "Dots and boxes", false) { DotsRules },
            GameDefinition("shapes", "Shapes", false) { ShapesRules },
            GameDefinition("poll", "Four in a row", false) { GridRules },
        )

        fun byId(id: String): GameDefinition? = all.firstOrNull { it.id == id }
    }
}

/** A game with a friend; seats are 0 (who invited) and 1, [me] is this side's seat. */
@Serializable(with = GameSessionSerializer::class)
data class GameSession(
    val id: String,
    val kind: String,
    val friendId: String,
    val me: Int,
    val seed: Long,
    val status: GameStatus,
    val createdAt: Long,
    val moves: List<Move> = emptyList(),
    val updatedAt: Long = createdAt,
    val resigned: Int? = null,
) {
    /** What GameSessionSerializer decodes: bit n of [seenMask] says element n was present. */
    constructor(
        seenMask: Int, id: String?, kind: String?, friendId: String?, me: Int, seed: Long, status: GameStatus?,
        moves: List<Move>?, createdAt: Long, updatedAt: Long, resigned: Int?,
    ) : this(
        id.takeIf { seenMask and 0xBF == 0xBF } ?: throw SerializationException("GameSession lacks a required field"),
        kind!!, friendId!!, me, seed, status!!, createdAt,
        if (seenMask and 0x40 != 0) moves!! else emptyList(),
        if (seenMask and 0x100 != 0) updatedAt else createdAt,
        resigned,
    )

    val playerIndex: Int get() = me

    fun definition(): GameDefinition? = GameDefinition.byId(kind)

    /** The moves as (seat, move); a move without a seat is left out. */
    fun movePairs(): List<Pair<Int, String>> =
        moves.mapNotNull { m -> m.substringBefore(':').toIntOrNull()?.let { it to m.substringAfter(':') } }

    /** Replays the moves from the seeded start; stops at the first one the rules refuse. */
    fun replay(): Replay? {
        val rules = definition()?.rules() ?: return null
        var state = rules.initialState(seed)
        val applied = ArrayList<Move>()
        for (m in moves) {
            val seat = m.substringBefore(':').toIntOrNull() ?: break
            state = rules.applyMove(state, seat, m.substringAfter(':')) ?: break
            applied += m
        }
        return Replay(state, applied)
    }

    /** A resign ends the game for the other seat; otherwise the rules judge the replayed state. */
    fun outcomeOf(replay: Replay?): Outcome? {
        resigned?.let { return Outcome(1 - it, "resigned") }
        return replay?.let { definition()?.rules()?.verdict(it.state) }
    }

    companion object {
        @JvmField
        val `$childSerializers`: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { String.serializer() }, lazy { String.serializer() },
            lazy { Int.serializer() }, lazy { Long.serializer() }, lazy { GameStatus.serializer() },
            lazy { ListSerializer(String.serializer()) }, lazy { Long.serializer() }, lazy { Long.serializer() },
            lazy { Int.serializer().nullable },
        )

        /** copy with a mask: a set bit (5 status, 6 moves, 8 updatedAt, 9 resigned) keeps the value of [s]. */
        @JvmStatic
        fun copyOf(s: GameSession, status: GameStatus?, moves: List<Move>?, updatedAt: Long, resigned: Int?, mask: Int): GameSession =
            s.copy(
                status = if (mask and 0x20 != 0) s.status else status!!,
                moves = if (mask and 0x40 != 0) s.moves else moves!!,
                updatedAt = if (mask and 0x100 != 0) s.updatedAt else updatedAt,
                resigned = if (mask and 0x200 != 0) s.resigned else resigned,
            )
    }
}

/** The chat line a game event posts; its id is the same on every replay, so it is posted once. */
object Analytics {
    fun addEvent(
        events: ArrayList<ChatMessage>, c: GameSession, time: Long, index: Int, mine: Boolean,
        text: String, kind: String, detail: String?,
    ) {
        events += ChatMessage("g-${c.id}-$index-$kind", c.friendId, mine, time, text, game = c.id, event = kind, detail = detail)
    }
}

/** 16: games, most recently changed first. */
class SortLambda(private val kind: Int) : Comparator<GameSession> {
    override fun compare(a: GameSession, b: GameSession): Int = b.updatedAt.compareTo(a.updatedAt)
}

/** 5: a game goes to its friend through the repository's source provider. */
class CoroutineTask(
    private val owner: Any,
    private val game: Any,
    private val operation: Any,
    private val unused: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = owner as GameRepository
        val session = game as GameSession
        runCatching { (repository.sourceProvider as SourceProvider).invoke(session, operation as String) }
            .onFailure { DebugLog.log('W', "game ${session.id.take(8)}: sending $operation failed", it) }
    }
}

/** A game as one side has it, sent to the other on the link or through the mailbox. */
@Serializable
@SerialName("game")
data class GamePacket(val game: GameSession, val op: String) : DefaultsHolder

/**
 * A game the friend sent (its seat in [GamePacket.game].me is theirs): an invitation is stored at seat 1
 * and posted to the chat; a known game takes the friend's answer or resign, then their moves.
 */
fun GameRepository.receive(friendId: String, packet: GamePacket) {
    val remote = packet.game
    val local = findGame(remote.id)
    if (local == null) {
        if (remote.status != GameStatus.Invited || remote.me != 0) return
        val game = remote.copy(friendId = friendId, me = 1)
        saveGames(game)
        (onEvent as EventSink).invoke(
            ChatMessage("g-${game.id}", friendId, false, game.createdAt, "Let's play " + (game.definition()?.title ?: game.kind), game = game.id),
        )
        return
    }
    // A game id from another friend is not theirs to change.
    if (local.friendId != friendId) return
    var merged = local
    if (local.status == GameStatus.Invited && remote.status != GameStatus.Invited) {
        merged = merged.copy(status = remote.status, updatedAt = remote.updatedAt)
    }
    if (remote.resigned != null && merged.resigned == null) {
        merged = merged.copy(status = GameStatus.Over, resigned = remote.resigned, updatedAt = remote.updatedAt)
    }
    if (merged != local) saveGames(merged)
    setMoves(merged, remote.moves)
}
