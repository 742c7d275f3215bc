/*
 * Serializable id with versions and reason, both defaulting to empty.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Revocation(
    val id: String,
    val versions: List<Int> = emptyList(),
    val reason: String = "",
)
