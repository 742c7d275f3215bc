/*
 * Serializable request that carries a hash and a server flag, which defaults to false when absent.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Want(val hash: String, val server: Boolean = false) : DefaultsHolder
