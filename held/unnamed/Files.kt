/*
 * Serializable list of FileItem entries, empty when absent.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Files(
    val files: List<FileItem> = emptyList()
)
