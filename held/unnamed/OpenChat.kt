package unnamed

/**
 * Friends event that asks to open the chat with this friend.
 */
internal data class OpenChat(val friend: Friend) : FriendsEvent
