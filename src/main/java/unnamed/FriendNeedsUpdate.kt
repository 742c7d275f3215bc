/*
 * A FriendEvent that carries only a name, with value equality from the data class.
 */
package unnamed

data class FriendNeedsUpdate(
    val name: String,
) : FriendEvent
