package unnamed

/** A file stored in MediaStore by [TrackImporter]: its row id, byte size, content URI and file path. */
data class StoredTrack(val id: Long, val size: Long, val uri: String, val path: String?)

/** A track recorded in the library and queued for enrichment under [hash]. */
data class QueuedResult(val trackId: Long, val hash: String)
