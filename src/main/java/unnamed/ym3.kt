/*
 * Holds a key with extras copied at construction, so later changes to the given map leave
 * equality, hashing and toString unaffected.
 */
package unnamed

class ym3(
  val key: String,
  extras: Map<*, *>,
) {
  val extras: Map<*, *> = extras.toMap()

  override fun equals(other: Any?) = when {
    this === other -> true
    other is ym3 -> key == other.key && extras == other.extras
    else -> false
  }

  override fun hashCode() = 31 * key.hashCode() + extras.hashCode()

  override fun toString() = "Key(key=$key, extras=$extras)"
}
