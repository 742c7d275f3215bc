/*
 * Lets a float paired with an allocator act as a hash key: equality checks both parts.
 */
package unnamed

/**
 * Key made of a float [value] and an [allocate] allocator.
 */
internal class FloatKey constructor(val value: Float, var allocate: Allocator) {
    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else if (other is FloatKey) {
            other.value.equals(value) && other.allocate == allocate
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        val result = IntHashing.combine(0, value.hashCode() * 31, 31)
        // Both hash inputs come from the fields equals compares, so equal keys hash alike.
        return allocate.hashCode() + result
    }
}
