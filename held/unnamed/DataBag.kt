/*
 * Stores a string-keyed map of values, copied from another bag or from a map, and reads values
 * back by type. Lookups return null, 0 or the caller's default when a key is absent or holds
 * another type. Equality and hashing compare arrays by content.
 */
package unnamed

class DataBag {
    private val values: HashMap<String, Any?>

    constructor(other: DataBag) {
        // Copies the map itself but not the values, so arrays stay shared between both bags.
        values = HashMap(other.values)
    }

    constructor(map: LinkedHashMap<String, Any?>) {
        values = HashMap(map)
    }


    fun getString(key: String): String? = values[key] as? String

    fun getStringArray(key: String): Array<String?>? {
        val value = values[key]
        // Elements that are not strings become null, so ["a", 1] yields ["a", null].
        return if (value is Array<*>) Array(value.size) { i -> value[i] as? String } else null
    }

    fun getLong(default: Long, key: String): Long = values[key] as? Long ?: default

    /**
     * A stored 5L reads as 0, because the cast accepts only an Int.
     */
    fun getInt(key: String): Int = values[key] as? Int ?: 0

    fun isString(key: String): Boolean = values[key] is String


    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DataBag) return false


        if (values.keys != other.values.keys) return false

        for (key in values.keys) {
            if (values[key].let { a -> other.values[key].let { b ->
                    if (a != null && b != null) {
                        if (a is Array<*> && b is Array<*>) a.contentDeepEquals(b) else a == b
                    } else a == b }}.not()) return false
        }
        return true
    }

    override fun hashCode(): Int {
        var hash = 0
        for ((key, value) in values) {
            // Adding up the per-entry hashes keeps the result independent of map order.
            hash += if (value is Array<*>) key.hashCode() xor value.contentDeepHashCode() else {
                key.hashCode() xor value.hashCode()
            }
        }
        return hash * 31
    }

    override fun toString(): String = "Data {${values.entries.joinToString { (key, value) -> "$key : $value" }}}"

    companion object {
        val EMPTY = DataBag(LinkedHashMap()).also { DataUtils.validate(it) }
    }
}
