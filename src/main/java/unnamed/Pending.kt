/*
 * Serializable value holding a mailbox, a key, a pair secret and an expiry.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Pending(
    val mailbox: String,
    val key: String,
    val pairSecret: String,
    val expiresAt: Long,
) {
    companion object
}
