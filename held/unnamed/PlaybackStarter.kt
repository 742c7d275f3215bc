/*
 * Starts playback under the player's lock once the request's generation is still current, the
 * output rate matches the requested one and the callback accepts the URL; otherwise an error is
 * posted for that generation.
 */
package unnamed

internal fun UnpluggedPlayer.startPlayback(
    generation: Long,
    sampleRate: Int,
    url: String,
    gain: Double,
    tag: String?,
    title: String?,
    artist: String?,
    channels: Int,
    fadeLevel: Float,
    position: Double,
) {
    synchronized(lock) {
        // A stale generation returns silently, without posting an error.
        if (this.generation.get() != generation) return
        // A non-positive output rate means the device didn't report one.
        val rate = audioEngine.outputFormat().sampleRate.takeIf { it > 0 } ?: 48_000
        if (rate != sampleRate) {
            postError(generation, "The audio output changed; try again")
            return
        }
        val out = callback
        if (out == null || !out.playAtRate(url, sampleRate, gain)) {
            postError(generation, "That song couldn't be played unplugged")
            return
        }
        // A tagged track clears the key; otherwise the title becomes the key.
        currentKey = if (tag != null) null else title
        this.sampleRate = sampleRate
        state.value = PlaybackState2(artist, channels, fadeLevel, position, gain)
    }
}
