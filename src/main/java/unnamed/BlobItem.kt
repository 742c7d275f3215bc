/*
 * Serializable record of seq, blob and at, whose toString prints it under the name Item.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class BlobItem(val seq: Long, val blob: String, val at: Long) {
    override fun toString(): String {
        return "Item(seq=$seq, blob=$blob, at=$at)"
    }
}
