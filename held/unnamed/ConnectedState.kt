package unnamed

/** Connection state while linked to a friend. */
data class Connected(
    val friend: ActionCallbacks,
    val leading: Boolean,
    val path: ConnectionPath,
    val clockBoundMs: Double?,
    val since: Long,
    val syncErrorMs: Double?,
    val missing: String?,
    val transfer: TransferProgress?,
    val waitingFor: String?,
    val leaderAutoDj: Boolean,
    val epoch: Int,
    val friendCaps: Set<String>,
) : ConnectionState
