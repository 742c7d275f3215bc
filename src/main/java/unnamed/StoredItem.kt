/*
 * A serializable key and name record whose name defaults to empty.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class StoredItem(val key: String, val name: String = "") {
  override fun toString(): String = "Stored(key=$key, name=$name)" }
