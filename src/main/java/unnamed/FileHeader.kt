/*
 * Serializable pair of a string id and a Long size, neither with a default.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class FileHeader(
    val id: String,
    val size: Long,
)
