package unnamed

class SuspendInvokeLambda(
    val owner: ScopeImpl,
    val state: Long,
    val timestamp: List<String>,
    val tracks: Long,
) : suspend () -> Unit {

    /** Invokes the suspended block of this lambda. */
    override suspend fun invoke() {
        // Forwards the captured arguments unchanged, with the owner passed first, to insertItems.
        PlaylistSync.insertItems(owner, state, timestamp, tracks)
    }
}
