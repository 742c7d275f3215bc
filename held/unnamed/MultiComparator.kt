/*
 * Orders layout nodes by depth, strings by their tail, or voice options by sort key, with the mode
 * fixed at construction. Each mode casts both arguments, so mixing types in one sort fails with a
 * ClassCastException.
 */
package unnamed

/**
 * Mode 0: deeper nodes first, mode 1: strings compared from index 4 on,
 * mode 2: shallower nodes first, other modes: by the option's sort key.
 */
class MultiComparator(private val kind: Byte) : Comparator<Any?> {
    override fun compare(p1: Any?, p2: Any?): Int {
        return when (kind.toInt()) {
            0 -> {
                p1 as LayoutNode
                p2 as LayoutNode
                val byDepth = p2.depth.compareTo(p1.depth)
                // Equal depths fall back to hashCode, so two distinct nodes compare as equal only
                // when their hashes collide.
                if (byDepth == 0) p1.hashCode().compareTo(p2.hashCode()) else byDepth
            }

            1 -> {
                p1 as String
                p2 as String
                val max = minOf(p1.length, p2.length)
                // The first four characters are skipped: "abcdX" against "wxyzA" gives 1 at index
                // 4, and strings of length 4 or less differ only by length.
                var index = 4
                while (index < max) {
                    val char = p1[index]
                    val other = p2[index]
                    if (char == other) {
                        index++
                        continue
                    }
                    return if (char >= other) 1 else -1
                }
                when {
                    p1.length == p2.length -> 0
                    p1.length >= p2.length -> 1
                    else -> -1
                }
            }

            2 -> {
                p1 as LayoutNode
                p2 as LayoutNode
                val byDepth = p1.depth.compareTo(p2.depth)
                if (byDepth == 0) p1.hashCode().compareTo(p2.hashCode()) else byDepth
            }

            else -> compareValues((p1 as VoiceOption).sortKey, (p2 as VoiceOption).sortKey)
        }
    }

    companion object {
        val DEFAULT = MultiComparator(0)
    }
}
