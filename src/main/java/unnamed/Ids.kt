/*
 * Serializable wrapper around a single list of string ids.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Ids(
    val ids: List<String>
)
