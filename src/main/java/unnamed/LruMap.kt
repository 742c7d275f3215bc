package unnamed

/** A LinkedHashMap that drops its eldest entry once it holds more than [maxSize] entries. */
class LruMap<K, V>(
    private val maxSize: Int,
    loadFactor: Float,
    accessOrder: Boolean,
    @Suppress("UNUSED_PARAMETER") kind: Byte,
) : LinkedHashMap<K, V>(maxSize, loadFactor, accessOrder) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize
}
