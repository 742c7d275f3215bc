package unnamed

import kotlinx.serialization.Serializable

/**
 * url, sha256 and size have no defaults, so decoding fails when any of them is missing.
 */
@Serializable
data class PackageEntry(
    val id: String,
    val name: String,
    val version: Int,
    val versionName: String,
    val apiLevel: Int,
    val summary: String = "",
    val publisher: String = "",
    val category: String = "",
    val capabilities: List<String> = emptyList(),
    val network: List<String> = emptyList(),
    val mediaSources: List<String> = emptyList(),
    val url: String,
    val sha256: String,
    val size: Long
) {
    /**
     * Prints under the label "Entry" rather than the class name, and includes every field.
     */
    override fun toString(): String =
        "Entry(id=" + id + ", name=" + name + ", version=" + version + ", versionName=" + versionName +
            ", apiLevel=" + apiLevel + ", summary=" + summary + ", publisher=" + publisher +
            ", category=" + category + ", capabilities=" + capabilities + ", network=" + network +
            ", mediaSources=" + mediaSources + ", url=" + url + ", sha256=" + sha256 + ", size=" + size + ")"
}
