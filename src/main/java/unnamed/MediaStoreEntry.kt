/*
 * Immutable value record for one media item: ids, location, type, size, duration, modification
 * time and title, artist and album hints.
 */
package unnamed

data class MediaStoreEntry(
    val id: Long,
    val uri: String,
    val filePath: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val durationMs: Long,
    val dateModifiedEpochSeconds: Long,
    val titleHint: String,
    val artistHint: String,
    val albumHint: String,
)
