package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// format and app are optional and fall back to their defaults.
@Serializable
@SerialName("com.garmetix.core.backup.BackupArchive.Manifest")
data class Manifest(
    val format: Int = 1,
    val app: String = "Listenly",
    val createdAt: Long,
    val device: String,
    val parts: List<Part>,
)
