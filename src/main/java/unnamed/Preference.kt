/*
 * Pairs a string key with an optional Long; equals and hashCode both use key and value, so entries
 * with a null value and with a set value differ.
 */
package unnamed

class Preference(val value: Long?, val key: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Preference) return false
        return key == other.key && value == other.value
    }

    override fun hashCode(): Int = key.hashCode() * 31 + (value?.hashCode() ?: 0)

    override fun toString(): String = "Preference(key=$key, value=$value)"
}
