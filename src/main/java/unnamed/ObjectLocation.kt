/*
 * A value type that pairs a group number with a nullable data offset and compares by both fields.
 */
package unnamed

data class ObjectLocation(
    @JvmField val group: Int,
    @JvmField val dataOffset: Int?
)
