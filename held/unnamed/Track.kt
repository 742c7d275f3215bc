/*
 * Holds one audio file's tags, file location and playback data, such as encoder delay and padding
 * frames and replay gain, as an immutable value.
 */
package unnamed

data class Track(
    val id: Long,
    val contentHash: String,
    val uri: String,
    val filePath: String,
    val title: String,
    val artist: String,
    val album: String,
    val albumArtist: String?,
    val durationMs: Long,
    val trackNumber: Int?,
    val discNumber: Int?,
    val year: Int?,
    val genre: String?,
    val sampleRateHz: Int,
    val channelCount: Int,
    val bitrateBps: Int?,
    val mimeType: String,
    val sizeBytes: Long,
    val dateModifiedEpochSeconds: Long,
    val encoderDelayFrames: Int,
    val encoderPaddingFrames: Int,
    val replayGain: ReplayGain,
    val isPodcast: Boolean,
) {
    /**
     * Blank covers empty or whitespace only, so an artist of "  " also shows the fallback label.
     */
    val displayArtist: String
        get() = if (artist.isBlank()) "Unknown artist" else artist
    val displayAlbum: String
        get() = if (album.isBlank()) "Unknown album" else album
}
