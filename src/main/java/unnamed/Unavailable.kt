/*
 * Holds two unavailable states: a package-catalog state with a default message and any cached
 * catalog, and a serializable media entry tagged "unavailable" with a hash and reason.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data class Unavailable(
    val message: String = "Couldn't reach the package catalog. Installed packages keep working.",
    val cached: PluginCatalog?,
) : PackagesState

@Serializable
@SerialName("unavailable")
data class MediaUnavailable(

    val hash: String,
    val reason: String

): DefaultsHolder {
    override fun toString(): String = "Unavailable(hash=$hash, reason=$reason)"
}
