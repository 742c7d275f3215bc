/*
 * Immutable set of longs stored as a 128-bit window plus a sorted array. Bit i of lowerWord means
 * base+i, bit i of upperWord means base+64+i, and overflow holds the members below base in
 * ascending order. Values at base+128 or above are never stored as such; add first slides the
 * window up and moves set bits into overflow. Changes return this or a new instance and copy
 * arrays rather than writing into them.
 */
package unnamed

import java.util.Arrays.binarySearch as binarySearchIndex

/** Immutable sparse set of longs. */
class SparseLongSet(val upperWord: Long, val lowerWord: Long, val base: Long, val overflow: LongArray?) : Iterable<Long> {

    /**
     * Identity with EMPTY short-cuts both sides: removing nothing returns this, and EMPTY minus
     * anything stays EMPTY.
     */
    operator fun minus(set: SparseLongSet): SparseLongSet {
        if (set === EMPTY) {
            return this
        }

        if (this === EMPTY) {
            return EMPTY
        }

        val otherBase = set.base
        val otherOverflow = set.overflow
        val otherSetWord0 = set.lowerWord
        val otherSetWord1 = set.upperWord
        // Same base and the very same overflow array mean every overflow member is in both sets
        // and goes, so only the words need masking. E.g. lowerWord 0b1011 minus 0b0010 leaves
        // 0b1001.
        if (otherBase == this.base && otherOverflow === this.overflow) {
            return SparseLongSet(
                this.upperWord and otherSetWord1.inv(),
                this.lowerWord and otherSetWord0.inv(),
                this.base,
                null,
            )
        }

        // Otherwise each member of the other set is removed in turn. Members this set lacks leave
        // result unchanged.
        var result = this
        if (otherOverflow != null) {
            for (number in otherOverflow) {
                result = result.remove(number)
            }
        }

        if (otherSetWord0 != 0L) {
            for (i in 0..63) {
                val bit = 1L shl i
                if (otherSetWord0 and bit != 0L) {
                    result = result.remove((otherBase + i).toLong())
                }
            }
        }

        if (otherSetWord1 != 0L) {
            for (i in 0..63) {
                val bit = 1L shl i
                if (otherSetWord1 and bit != 0L) {
                    result = result.remove((otherBase + 64 + i).toLong())
                }
            }
        }

        return result
    }

    /**
     * Returns this itself when number is absent; otherwise it returns a copy with one bit cleared
     * or one overflow entry dropped.
     */
    fun remove(number: Long): SparseLongSet {
        val offset = number - base
        if (offset >= 0 && offset < 64) {
            val mask = 1L shl offset.toInt()
            if (lowerWord and mask != 0L) {
                return SparseLongSet(upperWord, lowerWord and mask.inv(), base, overflow)
            }

            return this
        }

        if (offset >= 64 && offset < 128) {
            val mask = 1L shl (offset - 64).toInt()
            if (upperWord and mask != 0L) {
                return SparseLongSet(upperWord and mask.inv(), lowerWord, base, overflow)
            }

            return this
        }

        // Below base only overflow can hold the number. A one-element overflow becomes null rather
        // than an empty array, e.g. [2, 5, 9] minus 5 gives [2, 9].
        if (offset < 0) {
            val extra = overflow
            if (extra == null) {
                return this
            }

            val index = binarySearchIndex(extra, number)
            if (index >= 0) {
                var newExtra: LongArray? = null
                if (extra.size > 1) {
                    newExtra = LongArray(extra.size - 1)
                    if (index > 0) {
                        extra.copyInto(newExtra, startIndex = 0, endIndex = index)
                    }

                    if (index < newExtra.size) {
                        extra.copyInto(newExtra, destinationOffset = index, startIndex = index + 1, endIndex = extra.size)
                    }
                }

                return SparseLongSet(upperWord, lowerWord, base, newExtra)
            }

            return this
        }

        // Offsets of 128 or more lie above the window and are never stored.
        return this
    }

    /**
     * Window offsets test a bit directly, e.g. with base 64, 70 checks lowerWord bit 6. A positive
     * offset past the window is never a member, and a negative one is binary-searched in overflow.
     */
    operator fun contains(number: Long): Boolean {
        val offset = number - base
        if (offset >= 0 && offset < 64L) {
            val mask = 1L shl offset.toInt()
            return mask and lowerWord != 0L
        }

        if (offset >= 64L && offset < 128L) {
            val mask = 1L shl (offset - 64).toInt()
            return mask and upperWord != 0L
        }

        if (offset > 0L) {
            return false
        } else {
            val numbers = overflow
            if (numbers != null) {
                val index = binarySearchIndex(numbers, number)
                return index >= 0
            }

            return false
        }
    }

    /**
     * An EMPTY side returns the other set unchanged, by identity.
     */
    infix fun union(otherSet: SparseLongSet): SparseLongSet {
        if (otherSet === EMPTY) {
            return this
        }

        if (this === EMPTY) {
            return otherSet
        }

        val otherBase = otherSet.base
        val otherOverflow = otherSet.overflow
        val otherSetWord0 = otherSet.lowerWord
        val otherSetWord1 = otherSet.upperWord
        val word0 = this.lowerWord
        val word1 = this.upperWord
        // Same base and same overflow array: the words are ORed and the shared array is kept.
        if (otherBase == this.base && otherOverflow === this.overflow) {
            return SparseLongSet(
                word1 or otherSetWord1,
                word0 or otherSetWord0,
                this.base,
                this.overflow,
            )
        }

        val extra = this.overflow
        // With no overflow here, all of this set's members sit in its two words, so they are added
        // one by one into otherSet.
        if (extra == null) {
            var result = otherSet
            val base = this.base
            if (word0 != 0L) {
                for (i in 0..63) {
                    val bit = 1L shl i
                    if (word0 and bit != 0L) {
                        result = result.add((base + i).toLong())
                    }
                }
            }

            if (word1 != 0L) {
                for (i in 0..63) {
                    val bit = 1L shl i
                    if (word1 and bit != 0L) {
                        result = result.add((base + 64 + i).toLong())
                    }
                }
            }

            return result
        }

        // Otherwise each member of otherSet is added into this set.
        var result = this
        if (otherOverflow != null) {
            for (number in otherOverflow) {
                result = result.add(number)
            }
        }

        if (otherSetWord0 != 0L) {
            for (i in 0..63) {
                val bit = 1L shl i
                if (otherSetWord0 and bit != 0L) {
                    result = result.add((otherBase + i).toLong())
                }
            }
        }

        if (otherSetWord1 != 0L) {
            for (i in 0..63) {
                val bit = 1L shl i
                if (otherSetWord1 and bit != 0L) {
                    result = result.add((otherBase + 64 + i).toLong())
                }
            }
        }

        return result
    }

    fun add(number: Long): SparseLongSet {
        val offset = number - base
        if (offset >= 0 && offset < 64) {
            val mask = 1L shl offset.toInt()
            if (lowerWord and mask == 0L) {
                return SparseLongSet(upperWord, lowerWord or mask, base, overflow)
            }

            return this
        }

        if (offset >= 64 && offset < 128) {
            val mask = 1L shl (offset - 64).toInt()
            if (upperWord and mask == 0L) {
                return SparseLongSet(upperWord or mask, lowerWord, base, overflow)
            }

            return this
        }

        // Slides the window. Every set bit below newBase is appended after a copy of the old
        // overflow, which keeps the list ascending, and the recursive add stores number. E.g. base
        // 0 with members 3 and 70, adding 200: newBase 192, overflow [3, 70], lowerWord bit 8.
        if (offset >= 128) {
            if (!contains(number)) {
                var currentBase = this.base
                var currentLowerWord = this.lowerWord
                var currentUpperWord = this.upperWord
                // Rounding number + 1 down to a multiple of 64 leaves number at offset -1 to 63.
                // E.g. adding 191 gives newBase 192, so 191 goes to overflow. If number + 1 wraps
                // negative, the window is clamped to end at Long.MAX_VALUE.
                var newBase = (number + 1) / 64L * 64L
                if (newBase < 0) {
                    newBase = Long.MAX_VALUE - 127L
                }

                var destinationBuilder: LongSetBuilder? = null
                while (currentBase < newBase) {
                    if (currentLowerWord != 0L) {
                        if (destinationBuilder == null) {
                            destinationBuilder = LongSetBuilder()
                            val list: GrowableLongArray
                            // The list starts with a copy of the current overflow, with data grown
                            // to at least the needed size or 1.5 times its length.
                            if (this.overflow != null) {
                                val values = this.overflow.copyOf()
                                list = GrowableLongArray(values.size)
                                val start = list.size
                                if (start < 0) {
                                    throwWithMessage("")
                                }

                                if (values.size != 0) {
                                    val requiredSize = values.size + start
                                    var data = list.data
                                    if (data.size < requiredSize) {
                                        data = data.copyOf(maxOf(requiredSize, data.size * 3 / 2))
                                        list.data = data
                                    }

                                    val end = list.size
                                    if (start != end) {
                                        data.copyInto(data, values.size + start, start, end)
                                    }

                                    values.copyInto(data, start)
                                    list.size += values.size
                                }
                            } else {
                                list = GrowableLongArray()
                            }

                            destinationBuilder.words = list
                        }

                        for (i in 0..63) {
                            val mask = 1L shl i
                            if (currentLowerWord and mask != 0L) {
                                destinationBuilder!!.words.append((currentBase + i).toLong())
                            }
                        }
                    }

                    // A non-empty upper word becomes the lower word of a window 64 higher and is
                    // flushed on the next pass if still below newBase. An empty upper word lets
                    // the base jump to newBase.
                    if (currentUpperWord != 0L) {
                        currentBase += 64L
                        currentLowerWord = currentUpperWord
                        currentUpperWord = 0L
                    } else {
                        currentBase = newBase
                        currentLowerWord = 0L
                        break
                    }
                }

                val words: LongArray?
                val builtWords = destinationBuilder?.words
                // If no bits moved, the old overflow array is reused by reference.
                words = if (builtWords != null && builtWords.size != 0) {
                    builtWords.data.copyOf(builtWords.size)
                } else {
                    this.overflow
                }

                return SparseLongSet(currentUpperWord, currentLowerWord, currentBase, words).add(number)
            }

            return this
        }

        val existingOverflow = overflow
        if (existingOverflow == null) {
            return SparseLongSet(upperWord, lowerWord, base, longArrayOf(number))
        }

        val number1 = existingOverflow
        // A missing key gives -(insertion point) - 1. E.g. overflow [3, 9] and number 5 give -2,
        // so insertionIndex is 1 and the new array is [3, 5, 9].
        val index = binarySearchIndex(number1, number)
        if (index < 0) {
            val insertionIndex = -(index + 1)
            val numbers1 = number1
            val newOverflow = LongArray(numbers1.size + 1)
            numbers1.copyInto(newOverflow, startIndex = 0, endIndex = insertionIndex)
            numbers1.copyInto(newOverflow, destinationOffset = insertionIndex + 1, startIndex = insertionIndex, endIndex = numbers1.size)
            newOverflow[insertionIndex] = number
            return SparseLongSet(upperWord, lowerWord, base, newOverflow)
        } else {
            return this
        }
    }

    /**
     * Order is lower word, upper word, then overflow, so output is not ascending overall. E.g.
     * base 64 with members 64 and 5 yields 64 before 5.
     */
    override fun iterator(): Iterator<Long> = sequence {
        if (lowerWord != 0L) {
            for (i in 0..63) {
                val mask = 1L shl i
                if (lowerWord and mask != 0L) {
                    yield(base + i)
                }
            }
        }

        if (upperWord != 0L) {
            for (i in 0..63) {
                val mask = 1L shl i
                if (upperWord and mask != 0L) {
                    yield(base + 64 + i)
                }
            }
        }

        val overflowValues = overflow
        if (overflowValues != null) {
            yieldAll(overflowValues.asIterable())
        }
    }.iterator()

    /**
     * Joins the default Object description with the members in iteration order.
     */
    override fun toString(): String {
        val superString = super.toString()
        val vals = map { it }
        return "$superString $vals"
    }

    companion object {
        /**
         * The minus and union shortcuts test identity with this instance, so an element-free set
         * built elsewhere takes the general path.
         */
        val EMPTY: SparseLongSet = SparseLongSet(0, 0, 0, null)
    }
}
