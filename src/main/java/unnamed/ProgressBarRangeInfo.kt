/*
 * Immutable progress value with its range; NaN is rejected at construction and a zero default is
 * provided.
 */
package unnamed

import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.rangeTo

class ProgressBarRangeInfo(@JvmField val current: Float, @JvmField val range: ClosedFloatingPointRange<Float>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ProgressBarRangeInfo) {
            if (current != other.current) return false
            if (range != other.range) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = current.hashCode()
        result = 31 * result + range.hashCode()
        // The last multiply adds no term, so the hash still depends only on current and range.
        result = 31 * result
        return result
    }

    override fun toString(): String = "ProgressBarRangeInfo(current=$current, range=$range, steps=0)"

    init {
        // NaN is refused because the != check in equals would make two NaN values unequal.
        if (current.isNaN()) Logger3.illegalArgument("current must not be NaN")
    }

    companion object {
        @JvmField
        val Default: ProgressBarRangeInfo = ProgressBarRangeInfo(0f, 0f..0f)
    }

}
