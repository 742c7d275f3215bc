/*
 * A Route whose title is friend.name, read once at construction.
 */
package unnamed

data class FriendChat(
  val friend: ActionCallbacks
) : Route {
  override val title: String = friend.name

  override fun toString() = "Chat(friend=$friend)"
}
