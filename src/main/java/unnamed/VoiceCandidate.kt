/*
 * Holds one voice option with its locale, quality, latency, network need and install state.
 * toString lists every field under the Candidate label.
 */
package unnamed

/** 음성 후보. */
data class VoiceCandidate(
    val name: String,
    val language: String,
    val country: String,
    val quality: Int,
    val latency: Int,
    val requiresNetwork: Boolean,
    val installed: Boolean,
) {
    override fun toString(): String =
        "Candidate(name=$name, language=$language, country=$country, quality=$quality, latency=$latency, requiresNetwork=$requiresNetwork, installed=$installed)"
}
