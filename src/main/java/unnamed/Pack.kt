/*
 * A serializable title, byte count and file list, plus a summary left out of serialization.
 */
package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Pack(
    val title: String,
    val bytes: Long,
    val files: List<String>) {
    /**
     * summary is a Lazy, so reading summary.value builds the PackSummary once, from the file
     * count.
     */
    @Transient
    val summary = lazy { PackSummary(title, files.size, bytes) }
}
