/*
 * One lyrics record keyed by content hash, with plain or synced text and its provider.
 */
package unnamed

data class LyricsEntity(
    val contentHash: String,
    val plainText: String?,
    val syncedLrc: String?,
    val offsetMs: Int = 0,
    val language: String? = null,
    val provider: String,
    val providerId: String? = null,
    val fetchedAt: Long,
    val quality: String
)
