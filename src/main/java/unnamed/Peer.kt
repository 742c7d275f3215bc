/*
 * Immutable peer record with id, name, and realtime and talk flags.
 */
package unnamed

data class Peer(
	val id: String,
	val name: String,
	val realtime: Boolean,
	val canTalk: Boolean,
)
