/*
 * Declares the serializable release record under a fixed serial name. Fields with defaults, such
 * as notes, minSdk, publishedAt and patches, take them when absent from input.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.PatchInfo as PatchRequest

@Serializable
@SerialName("com.garmetix.core.update.Release")
data class Release(
    val packageName: String = "com.garmetix.app",
    val versionCode: Long,
    val versionName: String,
    val url: String,
    val sha256: String,
    val size: Long,
    val notes: String = "",
    val minSdk: Int = 29,
    val publishedAt: Long = 0,
    val patches: List<PatchRequest> = emptyList(),
)
