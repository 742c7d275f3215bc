/*
 * Serializable artist credit whose fields are all optional and default to null.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class MbArtistCredit(
    val name: String? = null,
    val joinphrase: String? = null,
    val artist: MbArtist? = null,
)
