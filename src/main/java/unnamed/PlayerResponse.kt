/*
 * Holds one player reply: playback status and optional reason, video details, duration in
 * milliseconds, live flag, optional expiry and two lists of formats.
 */
package unnamed

import java.util.ArrayList

data class PlayerResponse(
    val status: String,
    val reason: String?,
    val videoId: String,
    val title: String,
    val channel: String,
    val durationMs: Long,
    val live: Boolean,
    val expiresInSeconds: Long?,
    val formats: ArrayList<StreamFormat>,
    val videoFormats: ArrayList<VideoFormat>,
) {
    /**
     * Prints under the name Player.
     */
    override fun toString(): String =
        "Player(status=$status, reason=$reason, videoId=$videoId, title=$title, channel=$channel, " +
            "durationMs=$durationMs, live=$live, expiresInSeconds=$expiresInSeconds, formats=$formats, " +
            "videoFormats=$videoFormats)"
}
