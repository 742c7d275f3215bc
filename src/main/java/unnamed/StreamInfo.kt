/*
 * Value holder describing an audio stream's state. Equality, hashing and text output all cover
 * every one of its eight fields. Two snapshots are equal only when every field matches, and equal
 * snapshots hash identically.
 */
package unnamed

class StreamInfo(
    @JvmField val running: Boolean,
    @JvmField val sampleRateHz: Int,
    @JvmField val framesPerBurst: Int,
    @JvmField val channelCount: Int,
    @JvmField val xrunCount: Int,
    @JvmField val backend: String,
    @JvmField val restartCount: Int,
    @JvmField val rendersBeforeReconfigure: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StreamInfo) return false

        if (running != other.running) return false
        if (sampleRateHz != other.sampleRateHz) return false
        if (framesPerBurst != other.framesPerBurst) return false
        if (channelCount != other.channelCount) return false
        if (xrunCount != other.xrunCount) return false
        if (backend != other.backend) return false
        if (restartCount != other.restartCount) return false
        if (rendersBeforeReconfigure != other.rendersBeforeReconfigure) return false

        return true
    }

    override fun hashCode(): Int {
        // Boolean.hashCode yields 1231 for true and 1237 for false.
        var result = running.hashCode()
        // For example, running=false with 48000 Hz gives 1237 * 31 + 48000 = 86347 before the next
        // field.
        result = 31 * result + sampleRateHz
        result = 31 * result + framesPerBurst
        result = 31 * result + channelCount
        result = 31 * result + xrunCount
        result = 31 * result + backend.hashCode()
        result = 31 * result + restartCount
        result = 31 * result + rendersBeforeReconfigure
        return result
    }

    override fun toString(): String {
        return "StreamInfo(running=$running, sampleRateHz=$sampleRateHz, framesPerBurst=$framesPerBurst, channelCount=$channelCount, xrunCount=$xrunCount, backend=$backend, restartCount=$restartCount, rendersBeforeReconfigure=$rendersBeforeReconfigure)"
    }
}
