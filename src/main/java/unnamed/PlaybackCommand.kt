/*
 * Serializable playback instruction: an action name plus an optional position, hash and song, each
 * defaulting to null.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackCommand(
    val action: String,
    val positionUs: Long? = null,
    val hash: String? = null,
    val song: Song? = null
) : DefaultsHolder {
    override fun toString(): String =
        "Command(action=$action, positionUs=$positionUs, hash=$hash, song=$song)"
}
