/*
 * Map from Int keys to values kept in parallel arrays: keys and _values hold each entry at a slot
 * index, and metadata holds one control byte per slot. contains and get hash the key into a 7-bit
 * tag and a starting slot, then scan eight control bytes at a time, comparing keys only where the
 * tag matches, until a group with an empty slot ends the search. equals, hashCode and toString
 * walk every full slot word by word. The public lateinit arrays and size are filled elsewhere and
 * read by every method, so they must be set before any call.
 */
package unnamed

/**
 * Open-addressing map from `Int` keys to values. Slots are probed in groups of
 * eight, using one control byte per slot stored in [metadata].
 */
abstract class IntObjectMap<V> {
    /** Control bytes, eight slots per word; a byte below 0x80 marks a full slot. */
    lateinit var metadata: LongArray

    /**
     * Key of each full slot, at the same index as its control byte and as its value in _values.
     */
    lateinit var keys: IntArray

    @Suppress("ObjectPropertyName")
    lateinit var _values: Array<Any?>

    /** Wraps probe indices into the slot table. */
    @JvmField
    var mask: Int = 0

    /**
     * Number of entries; equals compares it first and toString uses it to place separators.
     */
    @JvmField
    var size: Int = 0

    /**
     * Returns `true` if this map contains the specified [key].
     */
    operator fun contains(key: Int): Boolean {
        // Scrambles the key and mixes its low half into the high half; the low 7 bits become the
        // tag kept in a control byte and the bits above them pick the first slot.
        val hash = key.hashCode() * -862048943
        val spread = hash xor (hash shl 16)
        val tag = spread and 0x7f
        val mask = mask
        var index = (spread ushr 7) and mask
        var offset = 0
        while (true) {
            val metadata = metadata
            // Slot index to word and bit offset: index 10 gives word 1 and shift 16, so the group
            // is word 1 shifted right 16 bits with the low 16 bits of word 2 in its top bytes.
            // When shift is 0 the mask term drops the second word, since a shift by 64 would act
            // as a shift by 0. Reading word + 1 means metadata needs a word past the one holding
            // the last slot.
            val word = index shr 3
            val shift = (index and 7) shl 3
            // eight control bytes starting at slot [index]
            val group = ((metadata[word + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or
                (metadata[word] ushr shift)
            // XOR with the tag repeated in every byte leaves zero bytes where a control byte
            // equals the tag; the next line marks those bytes as candidates, and the key
            // comparison below rejects any false one.
            val diff = tag * 0x0101010101010101L xor group
            var matches = diff.inv() and (diff - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (matches != 0L) {
                // Each match bit sits at the top of its byte, so trailing zeros divided by 8 give
                // the byte's place in the group; adding index and masking wraps past the end of
                // the table.
                val slotIndex = ((matches.countTrailingZeroBits() shr 3) + index) and mask
                if (keys[slotIndex] == key) {
                    return true
                }
                // Clears the lowest match bit to move on to the next candidate.
                matches = matches and (matches - 1L)
            }
            // an empty slot in the group ends the probe
            if ((group and (group.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) {
                return false
            }
            // Groups are visited at growing steps of 8, 16, 24 slots: a start of 5 probes 5, 13,
            // 29, 53, each wrapped by mask. The loop ends only on a key match or a group holding
            // an empty slot.
            offset += 8
            index = (index + offset) and mask
        }
    }

    /**
     * Returns the value corresponding to the given [key], or `null` if such a key
     * is not present in the map.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun get(key: Int): V? {
        // Same probe as contains; a null result means either no entry or an entry holding null.
        val hash = key.hashCode() * -862048943
        val spread = hash xor (hash shl 16)
        val tag = spread and 0x7f
        val mask = mask
        var index = (spread ushr 7) and mask
        var offset = 0
        while (true) {
            val metadata = metadata
            val word = index shr 3
            val shift = (index and 7) shl 3
            // eight control bytes starting at slot [index]
            val group = ((metadata[word + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or
                (metadata[word] ushr shift)
            val diff = tag * 0x0101010101010101L xor group
            var matches = diff.inv() and (diff - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (matches != 0L) {
                val slotIndex = ((matches.countTrailingZeroBits() shr 3) + index) and mask
                if (keys[slotIndex] == key) {
                    return _values[slotIndex] as V?
                }
                matches = matches and (matches - 1L)
            }
            // an empty slot in the group ends the probe
            if ((group and (group.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) {
                return null
            }
            offset += 8
            index = (index + offset) and mask
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is IntObjectMap<*>) {
            return false
        }

        if (other.size != size) {
            return false
        }

        val keys = keys
        val values = _values
        val metadata = metadata
        // Fewer than two metadata words means nothing is walked and the maps count as equal; the
        // final word is never visited.
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var slots = metadata[i]
                // skip groups without any full slot
                if ((slots.inv() shl 7 and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // 8 for every word before lastIndex and 7 for the word at lastIndex: with i
                    // equal to lastIndex, (0).inv() is -1, whose top bit shifted down is 1.
                    val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
                    for (bitIndex in 0 until bitCount) {
                        // The lowest remaining byte is this slot's control byte; shifting slots
                        // right by 8 below brings the next one down.
                        if ((slots and 0xFFL) < 128L) {
                            val slotIndex = (i shl 3) + bitIndex
                            val key = keys[slotIndex]
                            val value = values[slotIndex]
                            // A null value matches only when other holds the key and maps it to
                            // null, because other[key] alone cannot tell an absent key from a null
                            // value.
                            if (value == null) {
                                if (other[key] != null || key !in other) {
                                    return false
                                }
                            } else if (value != other[key]) {
                                return false
                            }
                        }
                        slots = slots shr 8
                    }
                    // The shorter last word ends the walk.
                    if (bitCount != 8) {
                        return true
                    }
                }
                if (i == lastIndex) {
                    return true
                }
                i++
            }
        }
        return true
    }

    /**
     * Sums value hash xor key hash over full slots, so the result is independent of slot order and
     * matches for maps that equals accepts; a null value hashes to 0 and adds just the key.
     */
    override fun hashCode(): Int {
        val keys = keys
        val values = _values
        val metadata = metadata
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            var hash = 0
            while (true) {
                var slots = metadata[i]
                if ((slots.inv() shl 7 and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
                    for (bitIndex in 0 until bitCount) {
                        if ((slots and 0xFFL) < 128L) {
                            val slotIndex = (i shl 3) + bitIndex
                            val key = keys[slotIndex]
                            val value = values[slotIndex]
                            hash += value.hashCode() xor key.hashCode()
                        }
                        slots = slots shr 8
                    }
                    if (bitCount != 8) {
                        return hash
                    }
                }
                if (i == lastIndex) {
                    return hash
                }
                i++
            }
        }
        // Returned when metadata has fewer than two words.
        return 0
    }

    /**
     * Returns a string representation of this map.
     */
    override fun toString(): String {
        if (size == 0) {
            return "{}"
        }
        val sb = StringBuilder("{")
        val keys = keys
        val values = _values
        val metadata = metadata
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var i = 0
            var index = 0
            while (true) {
                var slots = metadata[i]
                if ((slots.inv() shl 7 and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
                    for (bitIndex in 0 until bitCount) {
                        if ((slots and 0xFFL) < 128L) {
                            val slotIndex = (i shl 3) + bitIndex
                            val key = keys[slotIndex]
                            val value = values[slotIndex]
                            // A value that is this map prints as (this), so a map holding itself
                            // does not recurse.
                            sb.append(key).append('=').append(if (value === this) "(this)" else value)
                            // Counts written entries and adds a separator only while more remain:
                            // two entries give {1=a, 2=b}.
                            if (++index < size) sb.append(", ")
                        }
                        slots = slots shr 8
                    }
                    if (bitCount != 8) {
                        break
                    }
                }
                if (i == lastIndex) {
                    break
                }
                i++
            }
        }
        return sb.append('}').toString()
    }
}
