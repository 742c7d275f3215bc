/*
 * Serializable batch of messages with a timestamp stored under now_us; both fields default to
 * empty or zero.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MessageBatch(
    val messages: List<Message> = listOf(),
    @SerialName("now_us")
    val nowUs: Long = 0L
) {
    override fun toString(): String = "Batch(messages=$messages, now_us=$nowUs)"
}
