/*
 * Orders values by one of six rules chosen by kind, casting both arguments to the type that rule
 * expects, so mixing types within one comparator fails at compare time.
 */
package unnamed

import kotlin.ranges.IntRange

class ByteKeyedComparator(val kind: Byte) : Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int {
        when (kind) {
            0x00.toByte() -> {
                val a = o1 as BooleanHolder
                val b = o2 as BooleanHolder
                // Operands are reversed, so true sorts before false.
                return b.flag.compareTo(a.flag)
            }
            0x01.toByte() -> {
                val a = o1 as ByteArray
                val b = o2 as ByteArray
                // Shorter arrays sort first; equal lengths compare by the first differing signed
                // byte, so [1, -2] against [1, 3] gives -5.
                return if (a.size == b.size) {
                    a.indices.forEach { i ->
                        val x = a[i]; val y = b[i]
                        if (x != y) return x - y
                    }
                    0
                } else a.size - b.size
            }
            0x02.toByte() -> {
                val a = o1 as ByteArrayHolder
                val b = o2 as ByteArrayHolder
                return a.rank.compareTo(b.rank)
            }
            0x03.toByte() -> {
                val a = o1 as IntRange
                val b = o2 as IntRange
                // Ranges compare by span: 0..5 (span 5) sorts after 2..4 (span 2).
                return a.last - a.first - (b.last - b.first)
            }
            0x04.toByte() -> {
                val a = o1 as yu2
                val b = o2 as yu2
                val pza = a.R.p.P
                val pzb = b.R.p.P
                // Orders by a.R.p.P, and by w() only when those tie.
                return if (pza == pzb) a.w().compareTo(b.w()) else pza.compareTo(pzb)
            }
            else -> {
                val a = o1 as MeasureItem
                val b = o2 as MeasureItem
                return (a as IndexedMeasureItem).index.compareTo((b as IndexedMeasureItem).index)
            }
        }
    }
}
