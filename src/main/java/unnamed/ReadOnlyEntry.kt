package unnamed

// Read-only entry: the compiler makes setValue throw UnsupportedOperationException.
class ReadOnlyEntry<K, V>(
  override val key: K,
  override val value: V,
) : Map.Entry<K, V>
