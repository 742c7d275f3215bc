/*
 * Holds one serializable schedule entry: an optional track, its time in nanoseconds, optional mix
 * settings and a clock value.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class UpcomingEvent(
    val track: Track?,
    val atNanos: Long = 0L,
    val mix: MixParams? = null,
    val clock: Int = 0,
) : ScheduleEntry {
    override fun toString(): String =
        "Upcoming(track=$track, atNanos=$atNanos, mix=$mix, clock=$clock)"

    companion object
}
