package unnamed

import kotlinx.serialization.Serializable

/**
 * A serializable message; [kind] and [from] are required, everything else is optional.
 */
@Serializable
data class Note(
    val v: Int = 1,
    val kind: String,
    val from: String,
    val id: String? = null,
    val at: Long = 0,
    val text: String? = null,
    val delivered: String? = null,
    val read: String? = null,
    val replyTo: String? = null,
    val media: MediaRef? = null
)
