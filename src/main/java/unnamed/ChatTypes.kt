package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.Serializable

/** One chat message, as kept in chat/<friend>.jsonl. */
@Serializable
data class ChatMessage(
    val id: String,
    val chatId: String,
    val outgoing: Boolean,
    val timestamp: Long,
    val text: String? = null,
    val replyTo: String? = null,
    val media: MediaRef? = null,
    val game: String? = null,
    val event: String? = null,
    val detail: String? = null,
    // A moment of a song (the chat screen's rich row): what it says, where in which song, a quote.
    val caption: String? = null,
    val position: Long? = null,
    val sourceTitle: String? = null,
    val quote: String? = null,
) {
    val time: Long get() = timestamp
    val hasDetail: Boolean get() = caption != null

    /** What a notification shows: the text, or what kind of media came. */
    fun text(): String = text ?: MediaRef.placeholderText(media?.kind ?: "image")
}

/** The newest message the friend has received and read. */
@Serializable
data class ChatFileRecord(val delivered: String?, val read: String?)

/** One chat's state: messages, receipts, the unsent ids and when it was last seen. */
class ChatThread(
    val messages: MutableStateFlow<List<ChatMessage>>,
    val receipts: MutableStateFlow<ChatFileRecord>,
    val outbox: MutableStateFlow<Set<String>>,
    var seenAt: Long,
)

/** Messages fetched from the mailboxes, per friend. */
data class FetchResult2(val messages: Map<ActionCallbacks, List<ChatMessage>>)

/** The clock incoming timestamps are capped by: nothing comes from the future. */
object DefaultTtl : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}

/** Orders of Co lists: 10 knocks, newest first; 11 and 12 chat messages by time, oldest first. */
class SortOrders(private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        10 -> (b as FriendEntry).seenAtMs.compareTo((a as FriendEntry).seenAtMs)
        else -> (a as ChatMessage).timestamp.compareTo((b as ChatMessage).timestamp)
    }
}
