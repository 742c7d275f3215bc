package unnamed

import unnamed.PlaylistSync as ScopeImpl

class SuspendInvokeLambda(
    val owner: ScopeImpl,
    val state: Long,
    val timestamp: List<String>,
    val tracks: Long,
) : suspend () -> Unit {

    /** Invokes the suspended block of this lambda. */
    override suspend fun invoke() {
        // Forwards the captured arguments unchanged, with the owner passed first, to insertItems.
        owner.insertItems(state, timestamp, tracks)
    }
}
