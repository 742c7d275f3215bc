package unnamed

/** A chat's summary: the friend, the latest message (if any) and the unread count. */
data class Summary(
    val friendId: String,
    val last: ChatMessage?,
    val unread: Int,
)
