/*
 * Serializable file record where only id is required, and every other field defaults to empty,
 * zero or null.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class RemoteFile(
    val id: String,
    val name: String = "",
    val size: Long = 0,
    val modifiedTime: String? = null,
    val appProperties: Map<String, String> = emptyMap()
)
