/*
 * Decoded search response; recordings stays null when the input omits it.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class MbSearchResponse(
    val recordings: List<MbRecording>? = null,
) {}
