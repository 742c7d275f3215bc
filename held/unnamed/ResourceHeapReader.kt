/*
 * The fields serve two separate uses. As a min-heap, values holds LongArray keys in heap order,
 * handles maps each heap position to its handle, and indexByHandle maps each handle back to its
 * position. Free handles form a chain that starts at freeHandle. insert sifts a new key up, and
 * swap keeps both maps inverse to each other. As an XML reader, values holds the parser, and every
 * read ORs the TypedArray's changing configurations into size.
 */
package unnamed

import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import org.xmlpull.v1.XmlPullParser

/**
 * Shared holder used in two ways: as a min-heap of long values addressed by stable handles,
 * or as a reader of named XML attributes that accumulates changing configurations in [size].
 */
class ResourceHeapReader {
    /**
     * This is the heap's element count or the accumulated configuration mask, depending on which
     * use the holder serves.
     */
    @JvmField
    var size = 0

    /**
     * This must be assigned before insert, with the same length as the key array.
     */
    lateinit var handles: IntArray

    /**
     * The head of the chain of unused handles.
     */
    @JvmField
    var freeHandle = 0

    /** Heap values ([LongArray]) or the [XmlPullParser] being read. */
    @JvmField
    var values: Any? = null

    /** Heap position of each handle ([IntArray]); unused slots chain to the next free handle. */
    @JvmField
    var indexByHandle: Any? = null

    /** Adds [l] to the heap and returns the handle that now refers to it. */
    fun insert(l: Long): Int {
        val newSize = size + 1
        val keys = values as LongArray
        if (newSize > keys.size) {
            val grown = keys.size * 2
            val newHeapKeys = LongArray(grown)
            val newHeapIndices = IntArray(grown)
            keys.copyInto(newHeapKeys, endIndex = keys.size)
            handles.copyInto(newHeapIndices)
            values = newHeapKeys
            handles = newHeapIndices
        }

        val emptyNode = size++
        var slots = indexByHandle as IntArray
        // When the chain reaches the table end, the table doubles. New slots hold i+1, so the
        // added half links onward, and the old prefix is then copied over.
        if (freeHandle >= slots.size) {
            val newSize = slots.size * 2
            slots = IntArray(newSize)
            for (i in slots.indices) {
                slots[i] = i + 1
            }

            (indexByHandle as IntArray).copyInto(slots)
            indexByHandle = slots
        }
        val condenseAt = freeHandle
        freeHandle = slots[condenseAt]
        val heapKeys = values as LongArray
        heapKeys[emptyNode] = l
        handles[emptyNode] = condenseAt
        slots[condenseAt] = emptyNode
        var i1 = emptyNode
        while (i1 > 0) {
            // Parent index examples: 1 and 2 map to 0, and 5 maps to 2. Sifting stops at an equal
            // key, so equal keys stay below earlier ones.
            val parent = ((i1 + 1) shr 1) - 1
            val pi = heapKeys[parent]
            if (pi <= l) {
                break
            }
            swap(parent, i1)
            i1 = parent
        }

        return condenseAt
    }

    /**
     * Inline color ints are used directly. Otherwise the resource is inflated, with failures only
     * logged. A missing attribute or a failed inflation gives transparent.
     */
    fun readComplexColor(a: TypedArray, theme: Resources.Theme?, str: String, arrayIndex: Int): mr0 {
        if (XmlHelpers.hasAttribute(values as XmlPullParser, str)) {
            val tv = TypedValue()
            a.getValue(arrayIndex, tv)
            if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return mr0(tv.data, null).also {
                    markConfigChanges(a.changingConfigurations)
                }
            }
            val colorRes = a.getResourceId(arrayIndex, 0)
            var color: mr0? = null
            try {
                color = mr0.c(a.resources, colorRes, theme)
            } catch (e: Exception) {
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e)
            }
            if (color != null) {
                return color.also {
                    markConfigChanges(a.changingConfigurations)
                }
            }
        }
        return mr0(Color.TRANSPARENT, null).also {
            markConfigChanges(a.changingConfigurations)
        }
    }

    fun readFloat(a: TypedArray, str: String, arrayIndex: Int, defValue: Float): Float {
        // Configuration changes are merged even when the attribute is absent.
        return (if (XmlHelpers.hasAttribute(values as XmlPullParser, str)) a.getFloat(arrayIndex, defValue) else defValue).also {
            markConfigChanges(a.changingConfigurations)
        }
    }

    /**
     * Keys and handles are exchanged, and then both handles' positions are rewritten so
     * indexByHandle stays the inverse of handles.
     */
    fun swap(a: Int, b: Int) {
        val keys = values as LongArray
        val indexPool = handles
        val slotMap = indexByHandle as IntArray
        val ta = keys[a]
        keys[a] = keys[b]
        keys[b] = ta
        val ti = indexPool[a]
        val tj = indexPool[b]
        indexPool[a] = tj
        indexPool[b] = ti
        slotMap[tj] = a
        slotMap[ti] = b
    }

    fun markConfigChanges(configChangesOf: Int) {
        // Flags are only ever added, never cleared.
        size = configChangesOf or size
    }
}
