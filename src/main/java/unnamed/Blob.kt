/*
 * Serializable blob string with an optional ttl that is null when absent.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Blob(
    @SerialName("blob")
    val blob: String,
    @SerialName("ttl")
    val ttl: Int? = null,
)
