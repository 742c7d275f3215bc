/*
 * Keeps chat messages in memory and on disk for each chat, one file per kind of data: messages as
 * JSON lines, receipts, an outbox of pending ids, and a seen timestamp. A chat's thread is loaded
 * lazily by stateFor on first use and cached, and every later read or write goes through that
 * cached thread. Changes update the thread's flows, mirror into the active flows when the chat is
 * the active one, and write the files again, with disk errors swallowed. Locking uses the store's
 * own monitor, which both the synchronized block and the synchronized methods share.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import unnamed.SortOrders as EpisodeComparator

class MessageStore(val directory: File) {
    var activeId: String? = null
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Cache of loaded threads keyed by chat id; an entry is never removed once added.
     */
    val states = HashMap<String, ChatThread>()
    val summaries = kotlinx.coroutines.flow.MutableStateFlow<Map<String, Summary>>(emptyMap())
    val summariesFlow = summaries.asStateFlow()
    val activeMessages = kotlinx.coroutines.flow.MutableStateFlow<List<ChatMessage>>(emptyList())
    val activeReceipts = kotlinx.coroutines.flow.MutableStateFlow(ChatFileRecord(null, null))
    val activeMessagesFlow = activeMessages.asStateFlow()
    val activeReceiptsFlow = activeReceipts.asStateFlow()

    /**
     * Returns false and changes nothing when a message with the same id is already held; a failed
     * file append is ignored and the in-memory list still updates.
     */
    fun add(message: ChatMessage): Boolean {
        synchronized(this) {
            val file = stateFor(message.chatId)
            if (file.messages.value.any { chatMessage -> chatMessage.id == message.id }) return false
            runCatching {
                directory.mkdirs()
                messageFile(message.chatId).appendText(
                    json.encodeToString(
                        ChatMessage.serializer(),
                        message
                    ) + "\n"
                )
            }
            val list = file.messages.value
            // Appending in order skips the sort; an older message forces a full re-sort. Either
            // way only the newest 1000 stay in memory, while the file keeps every line.
            file.messages.value = (if (list.isEmpty() || list.last().timestamp <= message.timestamp) list + message
            else (list + message).sortedWith(EpisodeComparator(11))).takeLast(1000)
            if (activeId == message.chatId) activeMessages.value = file.messages.value
            publishSummary(message.chatId)
            return true
        }
    }

    @Synchronized
    fun stateFor(chatId: String): ChatThread {
        // A cached thread is returned at once, so the files are read only on a chat's first use.
        states[chatId]?.let { return it }
        val f = messageFile(chatId)
        val list = if (!f.exists()) emptyList() else runCatching {
            // Only the last 1000 lines are parsed; unreadable lines are dropped, and duplicates
            // keep their first copy before sorting.
            f.readLines().takeLast(1000)
                .mapNotNull { line -> runCatching { json.decodeFromString(ChatMessage.serializer(), line) }.getOrNull() }
                .distinctBy { it.id }.sortedWith(EpisodeComparator(12))
        }.getOrDefault(emptyList<ChatMessage>())
        val receipts = runCatching {
            json.decodeFromString(ChatFileRecord.serializer(), File(directory, toFileKey(chatId) + ".receipts").readText())
        }.getOrDefault(ChatFileRecord(null, null))
        val set = runCatching {
            json.decodeFromString(ListSerializer(String.serializer()), outboxFile(chatId).readText()).toSet()
        }.getOrDefault(emptySet<String>())
        // A missing or unreadable seen file counts as 0, which makes every incoming message count
        // as unseen.
        val seen = runCatching { seenFile(chatId).readText().trim().toLong() }.getOrDefault(0L)
        return ChatThread(
            kotlinx.coroutines.flow.MutableStateFlow(list),
            kotlinx.coroutines.flow.MutableStateFlow(receipts),
            kotlinx.coroutines.flow.MutableStateFlow(set),
            seen
        ).also { states[chatId] = it }
    }

    fun messageFile(chatId: String): File {
        val name = toFileKey(chatId) + ".jsonl"
        return File(directory, name)
    }

    @Synchronized
    fun isReceiptCovered(chatId: String, messageId: String): Boolean {
        val file = stateFor(chatId)
        val receipt = file.receipts.value.delivered ?: return false
        val list = file.messages.value.mapTo(ArrayList()) { chatMessage -> chatMessage.id }
        val index = list.indexOf(messageId)
        // A message is covered when the delivered id sits at or after it: with ids [a, b, c] and
        // delivered b, a and b are covered but c is not.
        return index >= 0 && list.indexOf(receipt) >= index
    }

    @Synchronized
    fun remove(chatId: String, messageId: String) = saveOutbox(chatId, stateFor(chatId).outbox.value - messageId)

    @Synchronized
    fun pendingFor(chatId: String): List<ChatMessage> {
        val file = stateFor(chatId)
        return if (file.outbox.value.isEmpty()) emptyList()
        else file.messages.value.filter { chatMessage -> chatMessage.id in file.outbox.value }
    }

    @Synchronized
    fun updateReceipts(chatId: String, deliveredId: String?, readId: String?) {
        val file = stateFor(chatId)
        val list = file.messages.value.mapTo(ArrayList()) { chatMessage -> chatMessage.id }
        val current = file.receipts.value
        // A read message also counts as delivered.
        val r = pickPreferred(list, readId, current.read)
        // Delivered moves forward to the newer of the new id and the current one, then to the read
        // id if that is newer still. With ids [a, b, c], current delivered a, new delivered b and
        // read c, the result is delivered c and read c.
        val n = ChatFileRecord(pickPreferred(list, r, pickPreferred(list, deliveredId, current.delivered)), r)
        // Nothing is published or written when neither id moved.
        if (n == current) return
        file.receipts.value = n
        if (activeId == chatId) activeReceipts.value = n
        runCatching {
            directory.mkdirs()
            File(directory, toFileKey(chatId) + ".receipts").writeText(json.encodeToString(ChatFileRecord.serializer(), n))
        }
    }

    fun saveOutbox(chatId: String, set: Set<String>) {
        val file = stateFor(chatId).outbox
        // Skipping identical sets avoids rewriting the file; saveOutbox takes the lock only
        // through callers such as remove.
        if (file.value == set) return
        file.value = set
        runCatching {
            directory.mkdirs()
            // An empty outbox deletes its file rather than storing an empty list.
            if (set.isEmpty()) outboxFile(chatId).delete()
            else outboxFile(chatId).writeText(json.encodeToString(ListSerializer(String.serializer()), set.toList()))
        }
    }

    fun outboxFile(chatId: String) = File(directory, toFileKey(chatId) + ".outbox")
    fun seenFile(chatId: String): File {
        val name = toFileKey(chatId) + ".seen"
        return File(directory, name)
    }

    fun publishSummary(chatId: String) {
        val file = stateFor(chatId)
        val list = file.messages.value
        val last = list.lastOrNull()
        // Unread counts only incoming messages newer than the seen timestamp.
        val unread = list.count { chatMessage -> !chatMessage.outgoing && chatMessage.timestamp > file.seenAt }
        summaries.value = summaries.value + (chatId to Summary(chatId, last, unread))
    }

    @Synchronized
    fun unseenMessages(chatId: String): ArrayList<ChatMessage> {
        val file = stateFor(chatId)
        return ArrayList(file.messages.value.filter { !it.outgoing && it.timestamp > file.seenAt })
    }

    companion object {
        @JvmField
        val ID_PATTERN = Regex("\"id\"\\s*:\\s*\"([^\"]+)\"")

        // Returns the candidate when it appears later in the list than the fallback.
        fun pickPreferred(list: ArrayList<String>, candidate: String?, fallback: String?): String? {
            // The candidate also wins when the fallback is null or absent from the list; a
            // candidate absent from the list always loses.
            return if (candidate != null && list.contains(candidate) && (fallback == null || !list.contains(fallback) || list.indexOf(candidate) > list.indexOf(fallback))) candidate else fallback
        }

        // Keeps only letters and digits so the id can be used as a file name.
        fun toFileKey(id: String): String = buildString {
            // Dropping every other character means "a-b/c" becomes "abc", and the key is cut to 64
            // characters.
            for (c in id) if (c.isLetterOrDigit()) append(c)
        }.take(64)
    }
}
