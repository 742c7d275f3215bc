/*
 * One enrichment record per content hash, tracking metadata identifiers, original versus enriched
 * tags, art and lyrics sources, and retry state. Status and source fields are plain strings
 * defaulting to "PENDING" or "NONE", and times default to zero.
 */
package unnamed

data class TrackEnrichmentEntity(
    val contentHash: String,
    val mbidRecording: String? = null,
    val mbidRelease: String? = null,
    val mbidArtist: String? = null,
    val isrc: String? = null,
    val metaScore: Int = 0,
    val hasEmbeddedArt: Boolean = false,
    val artSource: String = "NONE",
    val lyricsSource: String = "NONE",
    val metaStatus: String = "PENDING",
    val lyricsStatus: String = "PENDING",
    val attempts: Int = 0,
    val lastError: String? = null,
    val nextRetryEpoch: Long = 0L,
    val originalTitle: String? = null,
    val originalArtist: String? = null,
    val originalAlbum: String? = null,
    val enrichedTitle: String? = null,
    val enrichedArtist: String? = null,
    val enrichedAlbum: String? = null,
    val enrichedAlbumArtist: String? = null,
    val enrichedYear: Int? = null,
    val artCacheKey: String? = null,
    val sourceJson: String? = null,
    val fileWriteStatus: String = "NONE",
    val fileWriteAt: Long = 0L,
    val enrichmentAppliedAt: Long = 0L,
)
