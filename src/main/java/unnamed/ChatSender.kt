package unnamed

import kotlinx.serialization.json.Json
import unnamed.MailboxClient as ConfigurableHolder

class ChatSender(
    private val client: ConfigurableHolder,
    private val store: MessageStore,
    private val keyProvider: () -> String,
    // A message with media, or a game (GamePacket) the friend sent while apart.
    private val onMessage: (ActionCallbacks, Any) -> Unit,
    // Prepares the message that is actually sent; returning null aborts the send.
    private val sender: suspend (ActionCallbacks, ChatMessage) -> ChatMessage?,
) {
    private val maxTtlProvider: () -> Long = DefaultTtl

    private val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // Records the message as pending, then sends what [sender] prepares from it. Once the
    // relay accepts it, the message is removed from the pending set. Returns whether it was sent.
    suspend fun trySend(c: ActionCallbacks, e: ChatMessage): Boolean {
        // The message goes into the outbox before sending, so if the send fails it stays pending
        // for sendBatch. Locking the store keeps concurrent read-then-write updates of the outbox
        // from losing ids.
        synchronized(store) { store.saveOutbox(c.id, store.stateFor(c.id).outbox.value + e.id) }
        val i = sender(c, e) ?: return false
        val ue = i.toPayload()
        // 2592000 seconds is 30 days. Receipts use 604800, which is 7 days.
        val ok = sendEncrypted(c, ue, 2592000)
        if (ok) store.remove(c.id, e.id)
        return ok
    }

    // Retry every pending message, stopping at the first one that cannot be sent.
    // Returns how many were confirmed sent this pass.
    suspend fun sendBatch(list: List<ActionCallbacks>): Int {
        var count = 0
        for (l in list) {
            for (e in store.pendingFor(l.id)) {
                // Stopping instead of skipping keeps later messages from being sent before an
                // earlier unsent one.
                val i = sender(l, e) ?: return count
                val ue = i.toPayload()
                if (sendEncrypted(l, ue, 2592000)) {
                    store.remove(l.id, e.id)
                    count++
                } else return count
            }
        }
        return count
    }

    fun ChatMessage.toPayload(): Note = Note(
        kind = "msg",
        from = keyProvider(),
        id = id,
        at = timestamp,
        text = text ?: media?.kind?.let { MediaRef.placeholderText(it) },
        replyTo = replyTo,
        media = media,
    )

    // Seal the chat payload under the per-chat key and post it to the peer's mailbox.
    // Returns true once the relay accepted it; false if the key is missing, the payload is
    // too large or the post failed.
    suspend fun sendEncrypted(l: ActionCallbacks, ue: Note, i: Int): Boolean {
        val s = seal(l, l.id) ?: return false
        // The derivation label, length and "chat" tag must match decodeBlobs, or receivers cannot
        // decrypt.
        val k = Crypto.decodeBase64(l.pairSecret)?.let { Crypto.deriveKey(it, "acme-app chat key", 12) } ?: return false
        val a = json.encodeToString(Note.serializer(), ue).encodeToByteArray()
        val hY = Crypto.encrypt(k, a, "chat")
        // The limit applies to the encrypted string, 12 * 1024 = 12288 characters, not to the
        // plain JSON.
        if (hY.length > 12 * 1024) return false // too large to send
        return runCatching {
            client.postMailbox(id = s, blob = hY, timeoutSec = i)
            true
        }.getOrDefault(false)
    }

    suspend fun fetchMessages(list: List<ActionCallbacks>, now: Map<String, MailboxContents>): FetchResult2 {
        val map = LinkedHashMap<ActionCallbacks, MutableList<ChatMessage>>()
        for (chat in list) {
            // Reading uses our own key as the mailbox name, while sending uses the chat id. Each
            // side reads the mailbox the other posts to.
            var it = seal(chat, keyProvider()) ?: continue
            var items = now[it]?.items ?: emptyList()
            val acc = mutableListOf<ChatMessage>()
            var pages = 0
            while (true) {
                val page = items
                if (page.isEmpty()) break
                acc += decodeBlobs(chat, page)
                // Acknowledge up to the highest sequence seen; full pages mean more may be waiting.
                val n = page.maxOf { it.seq }
                // If the ack fails, paging stops and the items stay unacknowledged. They can then
                // arrive again, and store.add decides whether they are returned.
                if (!runCatching { client.ackMailbox(it, n) }.isSuccess || page.size < 100) break
                pages++
                if (pages >= 5) break
                items = runCatching { client.postMailboxes(listOf(it))[it]?.items ?: emptyList() }.getOrDefault(emptyList())
            }
            if (acc.isEmpty()) continue
            map[chat] = acc
            // acc is non-empty here, so the fallback never runs.
            val m = acc.maxByOrNull { it.timestamp } ?: continue
            sendReceipt(this, chat, m.id, null)
        }
        return FetchResult2(map)
    }

    private fun decodeBlobs(l: ActionCallbacks, items: List<BlobItem>): List<ChatMessage> {
        val k = Crypto.decodeBase64(l.pairSecret)?.let { Crypto.deriveKey(it, "acme-app chat key", 12) } ?: return emptyList()
        val list = mutableListOf<ChatMessage>()
        for (item in items) {
            val bytes = Crypto.decrypt(item.blob, "chat", k) ?: continue
            val ue = runCatching { json.decodeFromString(Note.serializer(), bytes.decodeToString()) }.getOrNull() ?: continue
            val c = ue.from
            // Notes not from this chat's peer are dropped, and so are echoes of our own notes.
            if (c != l.id || c == keyProvider()) continue
            when (ue.kind) {
                "msg" -> {
                    val clean = ue.media?.validate()
                    // A message is only kept if it has text or media.
                    val text = MediaRef.cleanMessageText(ue.text?.take(2000), clean)
                    if (text == null && clean == null) continue
                    val b = ue.id?.take(64)?.takeIf { it.isNotEmpty() } ?: continue
                    // Adopt the sender's timestamp, capped by [maxTtlProvider]; without one,
                    // use the time the relay recorded.
                    val ts = ue.at.takeIf { it > 0 }?.let { minOf(it, maxTtlProvider()) } ?: item.at
                    val reply = ue.replyTo?.take(64)
                    val msg = ChatMessage(
                        id = b, chatId = l.id, outgoing = false, timestamp = ts,
                        text = text, replyTo = reply, media = clean,
                    )
                    if (store.add(msg)) {
                        list.add(msg)
                    }
                    if (clean != null) onMessage(l, msg)
                }
                "receipt" -> store.updateReceipts(l.id, ue.delivered?.take(64), ue.read?.take(64))
                "game" -> ue.text?.let { runCatching { CoJson.json.decodeFromString(GamePacket.serializer(), it) }.getOrNull() }?.let { onMessage(l, it) }
            }
        }
        return list
    }

    /** Tells the friend a media file arrived, so its copy on the relay can go (kept 7 days). */
    suspend fun sendMediaDoneByRelay(l: ActionCallbacks, id: String): Boolean =
        sendEncrypted(l, Note(kind = "media-done", from = keyProvider(), id = id), 604800)

    companion object {
        fun seal(l: ActionCallbacks, s: String): String? {
            val bytes = Crypto.decodeBase64(l.pairSecret) ?: return null
            return Crypto.mailboxId("chat to $s", bytes)
        }

        private suspend fun sendReceipt(af: ChatSender, l: ActionCallbacks, delivered: String?, read: String?): Boolean {
            return af.sendEncrypted(l, Note(kind = "receipt", from = af.keyProvider(), delivered = delivered, read = read), 604800)
        }
    }
}
