/*
 * Looks up, compares, hashes and prints a set kept in open-addressing form: controls holds one tag
 * byte per slot, eight per word, and keys holds the element for each slot. contains mixes the
 * element's hash, uses the low seven bits as the tag to match and the rest to pick a start slot,
 * then probes eight slots at a time. equals, hashCode and toString walk the control words the same
 * way and visit only slots whose tag is below 128. The class itself never writes controls, keys,
 * capacityMask or size.
 */
package unnamed

/**
 * Multiplying a byte by this copies it into all eight byte lanes.
 */
private const val MULT_8 = 0x0101010101010101L
/**
 * The top bit of every byte lane.
 */
private const val HIGH = -0x7F7F7F7F7F7F7F80L

/**
 * Open-addressing hash set. Each control word packs eight one-byte slot tags; a tag below 0x80
 * marks a live slot and holds the low seven bits of the element's hash.
 */
abstract class ObjectHashSet {
    /**
     * contains reads one word past a group's own word, so a trailing word must follow the last
     * group; the walks below stop at size - 2.
     */
    lateinit var controls: LongArray
    lateinit var keys: Array<Any?>
    /**
     * Slot indices are wrapped with and mask.
     */
    var capacityMask: Int = 0
    var size: Int = 0

    operator fun contains(element: Any?): Boolean {
        // null hashes as 0. Example: fullHash 0x12345 gives tag 0x45 and, with mask 15, start slot
        // 582 and 15 = 6, so word 0 is read from shift 48.
        val hash = (element?.hashCode() ?: 0) * -862048943
        val fullHash = hash xor (hash shl 16)
        val h2 = fullHash and 0x7F
        val mask = capacityMask
        var g = (fullHash ushr 7) and mask
        var probe = 0
        while (true) {
            val ctrls = controls
            val wordIndex = g shr 3
            val shift = (g and 7) shl 3
            // Eight tags starting at slot g, taken across two control words.
            val ctrl = ((ctrls[wordIndex + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63)) or
                (ctrls[wordIndex] ushr shift)
            // With shift 0, the (-shift) shr 63 mask is 0 and drops the next word, which shl 64
            // would otherwise leave whole. XOR with the tag copied into every lane turns matching
            // tags into zero bytes.
            val diff = h2.toLong() * MULT_8 xor ctrl
            // Sets the top bit of each lane that became zero. Each hit is confirmed by equals, so
            // a false hit costs only that call.
            var hits = diff.inv() and (diff - MULT_8) and HIGH
            while (hits != 0L) {
                // Trailing zeros divided by 8 give the lane, which is offset from g and wrapped.
                val idx = ((hits.countTrailingZeroBits() shr 3) + g) and mask
                if (keys[idx] == element) return true
                hits = hits and (hits - 1)
            }
            // The search ends when a lane has its top bit set and bit 1 clear, a non-live tag that
            // ends the probe chain; otherwise it moves to the next group.
            if ((ctrl and (ctrl.inv() shl 6) and HIGH) != 0L) return false
            probe += 8
            // Steps grow by 8 each round (8, then 16, then 24), so successive starts move further
            // apart.
            g = (g + probe) and mask
        }
    }

    val isEmpty get() = size == 0
    val isNotEmpty get() = size != 0

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        // Sets of different sizes can't be equal. With equal sizes, checking each live element of
        // this set with other.contains is enough.
        if (other !is ObjectHashSet || other.size != size) return false
        val k = keys; val ctrls = controls
        val last = ctrls.size - 2
        if (last >= 0) {
            var block = 0
            while (true) {
                var word = ctrls[block]
                // Words without any live slot are skipped.
                if (((word.inv() shl 7) and word and HIGH) != HIGH) {
                    // count is 8 for every word before last and 7 for the word at last. With three
                    // control words, last is 1, so slots 0 to 7 and 8 to 14 are visited.
                    val count = 8 - ((block - last).inv() ushr 31)
                    for (j in 0 until count) {
                        // Tags below 128 are live; the word is shifted down one byte per slot.
                        if ((word and 0xFFL) < 128L && !other.contains(k[(block shl 3) + j])) return false
                        word = word shr 8
                    }
                    if (count != 8) return true
                }
                if (block == last) return true
                block++
            }
        }
        return true
    }

    override fun hashCode(): Int {
        var h = 0
        val k = keys; val ctrls = controls
        val last = ctrls.size - 2
        if (last >= 0) {
            var block = 0
            while (true) {
                var word = ctrls[block]
                if (((word.inv() shl 7) and word and HIGH) != HIGH) {
                    val count = 8 - ((block - last).inv() ushr 31)
                    for (j in 0 until count) {
                        if ((word and 0xFFL) < 128L) {
                            val e = k[(block shl 3) + j]
                            // Sums element hashes, so slot order doesn't matter. The set is
                            // skipped if it holds itself, and null adds 0.
                            if (e != this) h += e?.hashCode() ?: 0
                        }
                        word = word shr 8
                    }
                    if (count != 8) return h
                }
                if (block == last) return h
                block++
            }
        }
        return h
    }

    override fun toString(): String {
        // Each element is turned into text by ElementLabel with code 5, and the texts are joined
        // with a comma and space inside brackets.
        val format = ElementLabel(5.toByte(), this)
        val builder = StringBuilder("[")
        val k = keys; val ctrls = controls
        val last = ctrls.size - 2
        if (last >= 0) {
            var block = 0
            var written = 0
            while (true) {
                var word = ctrls[block]
                if (((word.inv() shl 7) and word and HIGH) != HIGH) {
                    val count = 8 - ((block - last).inv() ushr 31)
                    for (j in 0 until count) {
                        if ((word and 0xFFL) < 128L) {
                            val element = k[(block shl 3) + j]
                            if (written == -1) {
                                builder.append("...")
                                return builder.toString()
                            }
                            if (written != 0) {
                                builder.append(", ")
                            }
                            builder.append(format.invoke(element) as CharSequence)
                            written++
                        }
                        word = word shr 8
                    }
                    if (count != 8) break
                }
                if (block == last) break
                block++
            }
        }
        builder.append("]")
        return builder.toString()
    }
}
