package unnamed

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so serialized input must supply each.
 */
@Serializable
data class Unavailable(

    val hash: String,
    val reason: String

): DefaultsHolder
