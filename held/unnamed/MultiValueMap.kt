/*
 * Treats a pt3 as a multimap: a key holds one bare value, or an EntryMap once it has two or more.
 * The companion functions work directly on a passed pt3. The class only wraps one and delegates
 * equality, hashing and printing to it.
 */
package unnamed

class MultiValueMap(val map: pt3) {
    /**
     * Equality and hashCode both depend only on the wrapped map, so they stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MultiValueMap) {
            val that = other.map
            if (this.map == that) return true
        }
        return false
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }

    override fun toString(): String {
        return "MultiValueMap(map=" + map + ")"
    }

    companion object {
        @JvmStatic
        fun put(map: pt3, key: Any?, value: Any?) {
            val keys = map
            // a negative index marks a free slot at its complement
            val keyIndex = map.i(key)
            val absent = keyIndex < 0
            val prev: Any?
            if (absent) {
                prev = null
            } else {
                prev = keys.c[keyIndex]
            }
            // The second value for a key moves both values into a new two-slot EntryMap, and later
            // values are appended to that list in place. A stored null counts as absent and is
            // simply replaced.
            var merged: Any? = value
            if (prev != null) {
                if (prev is EntryMap) {
                    prev.add(value)
                    merged = prev
                } else {
                    val list = EntryMap(2)
                    list.add(prev)
                    list.add(value)
                    merged = list
                }
            }
            if (absent) {
                // The key goes into b and the value into c at the same freed index.
                val storeIndex = keyIndex.inv()
                keys.b[storeIndex] = key
                keys.c[storeIndex] = merged
            } else {
                keys.c[keyIndex] = merged
            }
        }

        @JvmStatic
        fun removeFirst(map: pt3, key: EntryKey?): Any? {
            val current = map.d(key)
            if (current == null) {
                return null
            }
            if (current !is EntryMap) {
                map.k(key)
                return current
            }
            // An emptied list leads to k on the key. A list left with one element has that element
            // passed to m, matching put's rule that lists hold at least two values.
            val first = SplitUtils.removeFirst(current)
            if (current.isEmpty()) {
                map.k(key)
            }
            if (current.size == 1) {
                val single = current.first()
                map.m(key, single)
            }
            return first
        }

        @JvmStatic
        fun removeIf(map: pt3, key: EntryKey?, function: (Any?) -> Boolean) {
            val current = map.d(key)
            if (current == null) {
                return
            }
            if (current is EntryMap) {
                val elements = current.values
                val size = current.size
                var removed = 0
                // Each element is first copied back by the number already removed, so the kept
                // ones slide left. Example: removing b from [a,b,c] writes a to 0, b to 1 and then
                // c over it at 1, leaving size 2.
                var i = 0
                while (i < size) {
                    val value = elements[i]
                    elements[i - removed] = value
                    if (function(value)) {
                        removed++
                    }
                    i++
                }
                // Clears the stale tail slots beyond the new size.
                java.util.Arrays.fill(elements, size - removed, size, null as Any?)
                current.size = current.size - removed
                if (current.isEmpty()) {
                    map.k(key)
                }
                if (current.size == 1) {
                    val single = current.first()
                    map.m(key, single)
                    return
                }
                return
            }
            if (function(current)) {
                map.k(key)
            }
        }

        @JvmStatic
        fun allValues(map: pt3): EntryMap {
            // An e() map returns the shared EMPTY instance instead of a new list.
            if (map.e()) {
                return EmptyEntryMap.EMPTY
            }
            val result = EntryMap()
            val valueArray = map.c
            val controls = map.a
            // Each Long in a packs eight one-byte slot controls, and the scan covers words 0
            // through size-2.
            val groupCount = controls.size - 2
            if (groupCount >= 0) {
                var group = 0
                while (true) {
                    val slot = controls[group]
                    var flags = slot.inv()
                    val mask = -9187201950435737472L
                    // skip groups whose slots are all empty or deleted
                    flags = (flags shl 7) and slot and mask
                    if (flags != mask) {
                        // For groups before the last, group - groupCount is negative, so the shift
                        // yields 0 and the limit is 8. At group == groupCount it yields 1, so the
                        // limit is 7 and the loop ends after this group.
                        val limit = 8 - ((group - groupCount).inv() ushr 31)
                        var offset = 0
                        var packed = slot
                        while (true) {
                            if (offset >= limit) {
                                break
                            }
                            // control bytes below 128 mark occupied slots
                            val control = (packed and 255L).toInt()
                            if (control < 128) {
                                // Group 2, offset 3 maps to slot 19 in c.
                                val index = (group shl 3) + offset
                                val entry = valueArray[index]
                                // List entries are flattened, so the result holds every individual
                                // value.
                                if (entry is EntryMap) {
                                    result.addAll(entry)
                                } else {
                                    result.add(entry)
                                }
                            }
                            packed = packed shr 8
                            offset++
                        }
                        if (limit != 8) {
                            break
                        }
                    }
                    if (group == groupCount) {
                        break
                    }
                    group++
                }
            }
            return result
        }
    }
}
