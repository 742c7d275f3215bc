/*
 * Serializable holder mapping string keys to nullable, polymorphically serialized values; defaults
 * to empty.
 */
package unnamed

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

@Serializable
data class Many(
    val mailboxes: Map<String, @Polymorphic Any?> = emptyMap(),
)
