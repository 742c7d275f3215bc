/*
 * Wraps a key-value map of any types; EMPTY_EXTRAS holds an empty map.
 */
package unnamed

public data class Extras(val data: Map<out Any?, Any?>) {
    public companion object {
        public val EMPTY_EXTRAS: Extras = Extras(LinkedHashMap<Any?, Any?>().toMap())
    }
}
