/*
 * Wraps one string as an Element with value-based equality and hashing, so instances holding equal
 * strings are interchangeable in sets and maps.
 */
package unnamed

class StringAnnotation(val value: String) : Element {
    fun text(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        return other is StringAnnotation && value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "StringAnnotation(value=$value)"
    }

    companion object {
        @JvmStatic
        fun create(v: String): StringAnnotation = StringAnnotation(v)
    }
}
