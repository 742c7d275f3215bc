/*
 * Serializable status record implementing HashCombiner; the two-argument constructor covers the
 * no-error, not-playing case, and toString labels it Status.
 */
package unnamed

import kotlinx.serialization.Serializable
import unnamed.HashedFrame as HashCombiner

@Serializable
data class PlaybackStatus(
    val hasTrack: Boolean,
    val errorMs: Double? = null,
    val playing: Boolean = false,
    override val hash: String? = null
) : HashCombiner {
    constructor(hasTrack: Boolean, hash: String?) : this(hasTrack, null, false, hash)

    override fun toString(): String =
        "Status(hasTrack=$hasTrack, errorMs=$errorMs, playing=$playing, hash=$hash)"

    companion object
}
