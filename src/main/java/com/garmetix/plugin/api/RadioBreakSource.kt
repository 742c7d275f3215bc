package com.garmetix.plugin.api

/**
 * Something that hands the host spoken interstitials (news, quotes, sponsor reads —
 * the "radio breaks" between tracks). The source returns ready-to-use [RadioBreak]s,
 * or null when it has none.
 */
interface RadioBreakSource {
    /**
     * Returns the next [RadioBreak] of the producer's choosing, or null to stay silent.
     */
    suspend fun nextBreak(): RadioBreak?

    /**
     * Optional. Lets the source prepare breaks ahead of time. A no-op by default.
     */
    suspend fun refresh() {}

    /**
     * Optional. Reports whether the break [breakId] was actually heard. No-op by default.
     */
    suspend fun onBreakFinished(breakId: String, heard: Boolean) {}

    /**
     * Optional cadence hint: how many tracks to play between breaks.
     */
    val preferredTracksBetweenBreaks: Int get() = 4
}
