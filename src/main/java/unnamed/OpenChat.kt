/*
 * Data event that carries one ActionCallbacks value as its friend.
 */
package unnamed

import unnamed.ActionCallbacks as Friend
import unnamed.Event as FriendsEvent

internal data class OpenChat(val friend: Friend) : FriendsEvent
