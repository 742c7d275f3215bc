package unnamed

import kotlinx.serialization.Serializable
import unnamed.TimelineEntry as Entry

/**
 * A saved game: what [kind] of game it was, its [action], the [seed] it started from and its [moves].
 *
 * @property at Timestamp of the game.
 */
@Serializable
data class Game(
    val id: String,
    val kind: String,
    val action: String,
    /** 0 when not given. */
    val seed: Long = 0L,
    val moves: List<Move> = emptyList(),
    val at: Long = 0L
) : Entry
