/*
 * Describes a recording decoded from JSON, with every field optional and null by default.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MbRecording(
    val id: String? = null,
    @SerialName("title") val title: String? = null,
    @SerialName("length") val length: Long? = null,
    @SerialName("artist-credit") val artistCredit: List<MbArtistCredit>? = null,
    @SerialName("releases") val releases: List<MbRelease>? = null
) {
    /**
     * Joins each credit's name and join phrase with no separator, and null parts count as empty.
     * For example, names A and B with phrases " & " and null give "A & B".
     */
    fun artistCreditText(): String {
        return artistCredit?.joinToString("") { (it.name ?: "") + (it.joinphrase ?: "") } ?: ""
    }
}
