package unnamed

import kotlinx.serialization.Serializable

/** Serializable manifest: format version, app name, creation time, device and parts. */
@Serializable
data class Manifest(
    val format: Int = 1,
    val app: String = "Dyla",
    val createdAt: Long,
    val device: String,
    val parts: List<PartMeta>,
)
