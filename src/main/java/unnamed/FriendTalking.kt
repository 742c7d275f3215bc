package unnamed

/** A friend is talking; [name] names the friend. */
data class FriendTalking(val name: String) : FriendEvent
