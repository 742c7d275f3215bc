package unnamed

/** The Auto-DJ's state (PlaybackController): idle, playing a track, or a switch prepared or under way. */
sealed interface PlayerState

object IdleState : PlayerState

/** [current] plays and the next track is still to be picked. */
class LoadingState(val current: Document) : PlayerState

/**
 * [target] is loaded on the other deck to follow [current] by [plan]; [pendingItemId] is the
 * output frame the switch is scheduled at, and [pausedPosition] the position a pause left it at.
 */
data class PendingSeekState(
    val current: Document,
    val plan: TransitionPlan,
    val target: Document,
    val shouldRecord: Boolean = true,
    val pendingItemId: Long? = null,
    val isPaused: Boolean? = null,
    val pausedPosition: Long? = null,
) : PlayerState

/** [current] plays, entered by [plan]. */
class PlayingState(val plan: TransitionPlan, val current: Document) : PlayerState
