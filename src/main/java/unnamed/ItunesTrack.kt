/*
 * Holds one track record decoded with kotlinx.serialization. Every field defaults to null, so
 * missing JSON keys decode without error.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class ItunesTrack(
    val trackName: String? = null,
    val artistName: String? = null,
    val collectionName: String? = null,
    val artworkUrl100: String? = null,
    val trackTimeMillis: Long? = null,
    val releaseDate: String? = null
)
