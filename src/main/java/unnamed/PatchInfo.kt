/*
 * Serializable description of one patch: the versionCode it upgrades from, where to fetch it, its
 * SHA-256 and its size.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class PatchInfo(
    /** The installed versionCode this patch upgrades from. */
    val fromVersionCode: Long,
    val url: String,
    val sha256: String,
    val size: Long,
) {
    override fun toString(): String =
        "Patch(fromVersionCode=$fromVersionCode, url=$url, sha256=$sha256, size=$size)"

    companion object
}
