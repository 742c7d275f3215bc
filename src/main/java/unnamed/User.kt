/*
 * Serializable user record whose two nullable fields default to null when missing from the input.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val emailAddress: String? = null,
    val displayName: String? = null,
)
