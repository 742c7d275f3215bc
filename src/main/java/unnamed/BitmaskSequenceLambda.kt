/*
 * Backs a lazy sequence over a SparseLongSet's contents, reading its overflow collection and its
 * two 64-bit words as suspending steps inside a SequenceScope.
 */
package unnamed

import kotlin.sequences.SequenceScope

internal class BitmaskSequenceLambda(private val owner: SparseLongSet) {
    // Yields the overflow values first, then the set bits of both 64-bit words offset by base
    suspend fun SequenceScope<Long>.emitBits() {
        // The words and base are copied into locals before the first yield, so later changes to
        // owner's words are not seen by a sequence already running.
        val upperWord = owner.upperWord
        val base = owner.base
        val lowerWord = owner.lowerWord
        val overflow = owner.overflow
        if (overflow != null) {
            val longIterator = overflow.iterator()
            while (longIterator.hasNext()) {
                yield(longIterator.next())
            }
        }
        if (lowerWord != 0L) {
            var lowerWord2 = lowerWord
            var i = 0
            while (i < 64) {
                if ((lowerWord2 and 1L) != 0L) {
                    // With base 100, a lowerWord of 0b101 yields 100 and 102.
                    yield(i + base)
                }
                lowerWord2 = lowerWord2 ushr 1
                i++
            }
        }
        if (upperWord == 0L) return
        var upperWord2 = upperWord
        for (i2 in 0..64 - 1) {
            if ((upperWord2 and 1L) != 0L) {
                yield((i2 + base + 64L))
            }
            upperWord2 = upperWord2 ushr 1
        }
        return
    }
}
