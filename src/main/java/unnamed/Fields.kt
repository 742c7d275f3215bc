/*
 * Groups five nullable tag values: title, artist, album, album artist and year.
 */
package unnamed

data class Fields(
    val title: String?,
    val artist: String?,
    val album: String?,
    val albumArtist: String?,
    val year: Int?,
)
