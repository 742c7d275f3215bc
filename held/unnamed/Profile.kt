/*
 * Keeps decayed sample statistics overall and for six four-hour periods, and blends the two into
 * one value.
 */
package unnamed

data class Profile(val overall: PeriodStats, val periods: ArrayList<PeriodStats>) {
    constructor() : this(PeriodStats(), ArrayList<PeriodStats>(6).apply { repeat(6) { add(PeriodStats()) } })

    fun withOffsetAdjust(d: Double, i: Int, n: Long): Profile {
        val updatedOverall = overall.withSample(d, n)
        // Hours are clamped to 0..23 and then divided by 4, so hour 13 picks period 3 and hour 30
        // picks period 5.
        val coerced = i.coerceIn(0, 23) / 4
        val list = periods.mapIndexed { ind, y -> if (ind == coerced) y.withSample(d, n) else y }
        return Profile(updatedOverall, ArrayList(list))
    }

    fun valueAt(n: Int, t: Long): Float {
        val overall = overall
        val overallDecay = overall.decay(t)
        // Each part is sum·decay over count·decay + 3, clamped to ±1; the period part weighs 0.45
        // and the overall part 0.55.
        val sat0 = (overall.sum * overallDecay / (overall.count * overallDecay + 3.0)).coerceIn(-1.0, 1.0).toFloat() * 0.55f
        val period = periods[n.coerceIn(0, 23) / 4]
        val periodDecay = period.decay(t)
        val sat1 = (period.sum * periodDecay / (period.count * periodDecay + 3.0)).coerceIn(-1.0, 1.0)
        return sat1.toFloat() * 0.45f + sat0
    }
}
