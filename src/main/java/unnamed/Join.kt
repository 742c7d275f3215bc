/*
 * An Event carrying one ActionCallbacks value named friend.
 */
package unnamed

data class Join(val friend: ActionCallbacks) : Event
