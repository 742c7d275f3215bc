/*
 * Holds tag values for one track: four nullable text fields without defaults, then optional text,
 * number, identifier and JPEG cover fields that default to null.
 */
package unnamed

data class Patch(
    val title: String?,
    val artist: String?,
    val album: String?,
    val albumArtist: String?,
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
