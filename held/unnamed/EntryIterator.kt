/*
 * Walks the entries of a jk by position and serves as the entry itself, so every call to next
 * returns this same object. The key, value, equality and hash code are read from the map at the
 * current index. Removal and replacement are likewise forwarded to the map at that index. A flag
 * that next sets and remove clears guards each accessor.
 */
package unnamed

import java.util.NoSuchElementException

class EntryIterator(val map: jk) : MutableIterator<MutableMap.MutableEntry<Any?, Any?>>, MutableMap.MutableEntry<Any?, Any?> {
    /**
     * Starting at -1 makes the first next move to position 0.
     */
    var index = -1
    /**
     * The bound is read once, when the iterator is created, and only remove lowers it.
     */
    var lastIndex: Int = this.map.n - 1
    /**
     * While this is false, the accessors log a warning and return null, false or 0 instead of
     * throwing.
     */
    var entryValid = false

    override fun hasNext(): Boolean = index < this.lastIndex

    override val key: Any?
        get() {
            if (this.entryValid) {
                return this.map.e(index)
            } else {
                Logger2.warn("This container does not support retaining Map.Entry objects")
                return null
            }
        }

    override fun next(): MutableMap.MutableEntry<Any?, Any?> {
        if (hasNext()) {
            index++
            entryValid = true
            // A caller that keeps this entry sees it change on the next call to next.
            return this
        }
        Logger2.noNext()
        throw NoSuchElementException()
    }

    override val value: Any?
        get() {
            if (this.entryValid) {
                return this.map.h(index)
            } else {
                Logger2.warn("This container does not support retaining Map.Entry objects")
                return null
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this.entryValid) {
            return other is Map.Entry<*, *> && other.key == this.map.e(index) && other.value == this.map.h(index)
        } else {
            Logger2.warn("This container does not support retaining Map.Entry objects")
            return false
        }
    }

    override fun hashCode() : Int {
        if (this.entryValid) {
            return this.map.e(index).hashCode() xor this.map.h(index).hashCode()
        } else {
            Logger2.warn("This container does not support retaining Map.Entry objects")
            return 0
        }
    }

    override fun remove() {
        if (this.entryValid) {
            this.map.f(index)
            // index and lastIndex step back together, so hasNext still sees the same gap; a second
            // remove without a new next is rejected.
            index--
            lastIndex--
            entryValid = false
        } else {
            Logger3.noEntry()
        }
    }

    override fun setValue(newValue: Any?): Any? {
        if (this.entryValid) {
            return this.map.g(index, newValue)
        } else {
            Logger2.warn("This container does not support retaining Map.Entry objects")
            return null
        }
    }

    /**
     * Both parts go through the getters, so an invalid entry prints "null=null" and logs two
     * warnings.
     */
    override fun toString(): String = key.toString() + "=" + value.toString()
}
