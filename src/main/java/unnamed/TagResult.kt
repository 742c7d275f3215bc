package unnamed

/** What a tag write-back ended in. */
sealed interface TagResult

object TagSuccess : TagResult

/** The file could not be opened for writing. */
object WriteDenied : TagResult

data class WriteFailed(val reason: String) : TagResult

/** The tags to write into a file; null leaves a tag as it is. */
data class TrackInfo(
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val albumArtist: String? = null,
    val genre: String? = null,
    val trackNumber: Int? = null,
    val year: Int? = null,
    val lyrics: String? = null,
    val mbidRecording: String? = null,
    val mbidRelease: String? = null,
    val mbidArtist: String? = null,
    val isrc: String? = null,
    val coverJpeg: ByteArray? = null,
)
