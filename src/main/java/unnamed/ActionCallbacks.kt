package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A paired friend: the peer's endpoint id, its name and the secret shared at pairing. */
@Serializable
@SerialName("com.garmetix.core.co.friends.Friend")
data class ActionCallbacks(
    val id: String,
    val name: String,
    val pairSecret: String,
    val pairedAt: Long,
    val lastConnectedAt: Long = 0L,
)
