package unnamed

/**
 * The byte ranges of a cached file, as inclusive LongRanges kept sorted and merged (the range half
 * of MultiHolder in the first commit, its kind 14).
 */
class ByteRanges {
    @JvmField
    val value = ArrayList<LongRange>()

    @Synchronized
    fun getTotalLength(): Long{
        var totalLength = 0L
        for (it in value) {
            totalLength += it.last + 1 - it.first
        }

        return totalLength
    }

    @Synchronized
    fun containsTimestamp(l: Long): Boolean {
        for (timestamps in value) {
            if ((l <= timestamps.last && timestamps.first <= l)) {
                return true
            }
        }
        return false
    }

    @Synchronized
    fun findNextMissing(start: Long, maxValue: Long): Long? {
        var nextMissing = start.coerceAtLeast(0)
        for (range in value) {
            if (range.last < nextMissing) {
                // skip ranges that end before the current starting point
                continue
            } else if (range.first > nextMissing) {
                // found missing range
                break
            } else {
                // move the start point past the covered range
                nextMissing = range.last + 1
            }
        }
        return if (maxValue < 0 || nextMissing < maxValue)
            nextMissing
        else 
            null // no missing range, end is already at the highest possible value
    }

    @Synchronized
    fun addRange(
        lowerBound: Long,
        upperBound: Long
    ) {
        if (upperBound <= lowerBound) return

        val ranges = value
        var newLowerBound = lowerBound
        var newUpperBound = upperBound - 1

        val newTimestamps = ArrayList<LongRange>(ranges.size + 1)

        for (timestamps in ranges) {
            if ((newUpperBound + 1) >= timestamps.first && timestamps.last + 1 >= newLowerBound) {
                newLowerBound = minOf(timestamps.first, newLowerBound)
                newUpperBound = maxOf(timestamps.last, newUpperBound)
            } else {
                newTimestamps.add(timestamps)
            }
        }
        newTimestamps.add(newLowerBound..newUpperBound)

        if (newTimestamps.size > 1) {
            newTimestamps.sortBy { it.first }
        }

        ranges.clear()
        ranges.addAll(newTimestamps)
    }
}
