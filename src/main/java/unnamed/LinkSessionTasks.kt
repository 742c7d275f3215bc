package unnamed

// Not of the first commit: LinkSessionManager's records, wire messages and tasks, written from its
// calls. They join the build together with LinkSessionManager.

import computer.iroh.Connection
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.Request
import unnamed.ActionCallbacks as Friend
import unnamed.CoLink as DirectLink
import unnamed.FetchConfig as ClockSync
import unnamed.FriendVoiceState as TalkState

// ---- the session as the UI sees it ----
sealed interface SessionState
object SessionIdle : SessionState
/** Calling [contact] since [startTimeMs]. */
data class DialingState(val contact: Friend, val startTimeMs: Long, val isOutgoing: Boolean) : SessionState {
    val friend: Friend get() = contact
}
data class IncomingState(val friend: Friend) : SessionState
data class EndedState(val friend: Friend, val reason: String) : SessionState
data class ConnectedState(
    val friend: Friend,
    val leading: Boolean,
    val path: PathInfo,
    val progress: Double?,
    val since: Long,
    val progressLabel: String?,
    val talk: TalkState?,
    val notice: String?,
    val clockErrorMs: Double?,
    val peerTyping: Boolean,
    val generation: Int,
    val features: Set<String>,
) : SessionState {
    val epoch: Int get() = generation
    val friendCaps: Set<String> get() = features
}

/** One pass of sync: friends who answered our offers, new knocks, messages left while apart. */
data class SyncResult(
    val newFriends: List<Friend>,
    val newKnocks: List<FriendEntry>,
    val received: Map<Friend, List<ChatMessage>>,
)

data class PickedImage(val file: File, val ext: String, val width: Int, val height: Int, val thumbnail: String?)
data class VoiceNote(val file: File, val waveform: ByteArray, val durationMs: Long)

/** A relay of the list relays.json keeps (plain url strings). */
@Serializable
@JvmInline
value class RelayInfo(val url: String)

/** The leading side measures no clock. */
val NoClock: ClockSync get() = IdleFetchConfig.instance

/** How far the two clocks may be apart: half the round trip. */
fun ClockSync.errorNanos(): Long? = rttNanos?.div(2)

// ---- messages on the link (CoJson registers them) ----
/** The role each side claims after the hello, with what its build can do. */
@Serializable
@SerialName("role")
data class SilentEvent(val lead: Boolean, val caps: List<String> = emptyList()) : DefaultsHolder {
    companion object {
        val capabilities: List<String> = listOf("files", "receipts", "typing")
    }
}

@Serializable
@SerialName("msg")
data class ChatPacket(val id: String, val text: String, val time: Long, val replyTo: String?, val media: MediaRef?) : DefaultsHolder

/** How far the friend got: the newest message received and read. */
@Serializable
@SerialName("receipt")
data class ReceiptData(val delivered: String? = null, val read: String? = null) : DefaultsHolder

@Serializable
@SerialName("switch")
data class SwitchPacket(val lead: Boolean) : DefaultsHolder

// ---- values the manager hands to its parts ----
class ManagerCallback<T>(private val owner: LinkSessionManager, private val kind: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        0 -> owner.identityStore.secretKey()
        1 -> owner.currentName()
        2 -> PairIdentity(owner.identityStore.endpointId(), owner.currentName())
        3 -> owner.identityStore.endpointId()
        else -> owner.activeLink
    } as T
}

/** The relay urls the node binds with. */
class ConnectionHook(private val kind: Int, private val owner: LinkSessionManager, private val unused: Any?) :
    suspend () -> List<String> {
    override suspend fun invoke(): List<String> = owner.loadRelays().map { it.url }
}

/** 0: a voice datagram on a link; 1: a message with media, or a game, came through the mailbox. */
class StatusHook(private val owner: LinkSessionManager, private val kind: Int) : (Any?, Any?) -> Unit {
    override fun invoke(a: Any?, b: Any?) {
        if (kind == 0) {
            owner.talkie.onVoice(a as DirectLink, b as ByteArray)
            return
        }
        if (b is GamePacket) return owner.games.receive((a as Friend).id, b)
        val media = (b as ChatMessage).media ?: return
        owner.fetchMedia(a as Friend, media, null, media.size)
    }
}

/** Prepares a mailbox send: media is uploaded first. */
class MessageHook(private val owner: LinkSessionManager, private val unused: Any?) : suspend (Friend, ChatMessage) -> ChatMessage? {
    override suspend fun invoke(friend: Friend, message: ChatMessage): ChatMessage? = owner.uploadAttachment(friend, message)
}

// ---- the manager's tasks ----
/** Asks the leading side to hand over (or take back) the lead. */
class ToggleTask(private val owner: LinkSessionManager, private val value: Boolean, private val unused: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.sendPacket(SwitchPacket(value))
    }
}

class MediaSendRoutine(private val cache: MediaUploadCache, private val media: MediaRef, private val link: MessageLink, private val unused: Any?) :
    suspend () -> Any? {
    override suspend fun invoke(): Any? = SendMediaLambda(cache, media, link)
}

/** After a send on the link: without the friend's receipt within 15 s, the mailbox carries it too. */
class DeliveryTask(
    private val owner: LinkSessionManager,
    private val friend: Friend,
    private val message: ChatMessage,
    private val unused: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val got = withTimeoutOrNull(15000L) {
            while (!owner.store.isReceiptCovered(friend.id, message.id)) delay(250L)
            true
        }
        if (got == null) owner.deliverViaApi(friend, message)
    }
}

class LinkJob private constructor(
    private val kind: Int,
    private val link: MessageLink,
    private val hello: AtomicReference<SilentEvent?>?,
    private val declined: AtomicBoolean?,
) : suspend (CoroutineScope) -> Unit {
    constructor(kind: Int, link: MessageLink, unused: Any?) : this(kind, link, null, null)
    constructor(hello: AtomicReference<SilentEvent?>, declined: AtomicBoolean, link: MessageLink, unused: Any?, kind: Int) :
        this(kind, link, hello, declined)

    override suspend fun invoke(scope: CoroutineScope) {
        if (hello == null) {
            link.close("cancelled")
            return
        }
        // Waits for the friend's hello, a decline, or the link closing.
        while (hello.get() == null && declined?.get() != true && link.closeReasonFlow.value == null) delay(100L)
    }
}

/** 0: a link that can't take the pending slot is turned down; 1: a relay session looks for a direct link. */
class SessionRoutine(
    private val owner: LinkSessionManager,
    private val link: MessageLink,
    private val unused: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) owner.decline(link) else owner.retryDirect(link.localAddr)
    }
}

class CloseRoutine(private val link: MessageLink, private val unused: Any?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = link.close(if (kind == 0) "replaced" else "moved")
}

/** Dials a friend: a connection, then the link's hello. */
class NodeDialRoutine(private val node: IrohNode, private val friend: Friend, private val unused: Any?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        node.startEndpoint()
        val connection = EndpointConnectLambda(node.endpoint!!, friend).invoke(scope) as Connection
        return DirectLink(node, connection, friend, initiator = true).also { it.connect() }
    }
}

class MediaWaitRoutine(private val owner: LinkSessionManager, private val unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = owner.mediaJobs.toList().joinAll()
}

class HandshakeRoutine(private val owner: LinkSessionManager, private val link: MessageLink, private val leading: Boolean, private val unused: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = owner.handshake(link, leading)
}

/** A queued text goes out. */
class LinkRoutine(
    private val owner: LinkSessionManager,
    private val friendId: String,
    private val text: String,
    private val replyTo: String?,
    private val unused: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.sendText(friendId, text, replyTo)
    }
}

/** Tells the friend how far we have read: on the link when live, else through the mailbox (7 days). */
class ReadReceiptRoutine(
    private val owner: LinkSessionManager,
    private val friendId: String,
    private val id: String,
    private val friend: Friend,
    private val unused: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val live = (owner.sessionState.value as? ConnectedState)?.friend?.id == friendId
        if (live && owner.sendPacket(ReceiptData(null, id))) return
        owner.sender.sendEncrypted(friend, Note(kind = "receipt", from = owner.node.publicKey(), read = id), 604800)
    }
}

/** Brings a picked image in: re-encoded as JPEG into the media folder, with its size. */
class ImageImportRoutine(private val owner: LinkSessionManager, private val uri: android.net.Uri, private val unused: Any?) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val bytes = owner.context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        val jpeg = ImageCompressor.compressToJpeg(bytes) ?: return null
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, bounds)
        val file = File(owner.dir, "media/pick-${System.nanoTime()}.jpg")
        file.parentFile?.mkdirs()
        file.writeBytes(jpeg)
        return PickedImage(file, "jpg", bounds.outWidth.coerceAtLeast(0), bounds.outHeight.coerceAtLeast(0), null)
    }
}

/** Messages that could not go out wait for a network: a knock-and-sync pass runs when one is there. */
object NetworkRetry {
    fun schedule(context: android.content.Context) {
        val request = androidx.work.OneTimeWorkRequest.Builder(com.garmetix.core.co.work.CoKnockWorker::class.java)
            .setConstraints(androidx.work.Constraints.Builder().setRequiredNetworkType(androidx.work.NetworkType.CONNECTED).build())
            .build()
        androidx.work.WorkManager.getInstance(context).enqueueUniqueWork("co_retry", androidx.work.ExistingWorkPolicy.REPLACE, request)
    }
}

/** The friend has the media file: the copy kept for them can go. */
@Serializable
@SerialName("media-done")
data class MediaDone(val id: String) : DefaultsHolder

/** 1: the session changed (typing stops outside a live session); 2: a message came on the live link. */
class CallbackMode(private val owner: LinkSessionManager, private val kind: Int) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 1) {
            if (value !is ConnectedState) {
                owner.typingJob?.cancel()
                owner.typing = false
            }
            return
        }
        val friend = (owner.sessionState.value as? ConnectedState)?.friend ?: return
        when (value) {
            is ChatPacket -> {
                val time = value.time.coerceAtMost(System.currentTimeMillis())
                owner.store.add(ChatMessage(value.id, friend.id, false, time, value.text.take(2000), value.replyTo, value.media))
                owner.sendPacket(ReceiptData(delivered = value.id))
                owner.sessionState.update { if (it is ConnectedState) it.copy(peerTyping = false) else it }
                value.media?.let { owner.fetchMedia(friend, it, null, it.size) }
                if (owner.foreground && owner.openChat == friend.id) {
                    owner.markRead(friend.id)
                } else {
                    owner.notifier.showMessageNotification(friend, owner.store.unseenMessages(friend.id), owner.currentName())
                }
            }
            is ReceiptData -> owner.store.updateReceipts(friend.id, value.delivered, value.read)
            is TypingState -> owner.sessionState.update { if (it is ConnectedState) it.copy(peerTyping = value.active) else it }
            // The follower asked to lead (true) or to follow again (false).
            is SwitchPacket -> owner.sessionState.update { if (it is ConnectedState) it.copy(leading = !value.lead) else it }
            is GamePacket -> owner.games.receive(friend.id, value)
            is TalkStateEvent -> owner.talkie.onTalk(friend, value)
            is EncodedPacketsEvent -> value.packets.forEach { b64 ->
                runCatching { java.util.Base64.getDecoder().decode(b64) }.getOrNull()?.let(owner.talkie::enqueueFrame)
            }
            else -> owner.uiEventFlow.emit(value ?: return)
        }
    }
}

/** Publishes how far a media file has gone out on the link, under the media's id. */
class ProgressReporter(private val cache: MediaUploadCache, private val media: MediaRef) : (Long) -> Unit {
    override fun invoke(sent: Long) {
        val fraction = if (media.size > 0) (sent.toFloat() / media.size).coerceIn(0f, 1f) else 1f
        cache.updateProgress(media.id, TransferProgress(MediaRef.placeholderText(media.kind), fraction, false))
    }
}

/** Calls [listener] once a minute while [scope] lives. */
class SessionWatcher(scope: CoroutineScope, listener: (Any?) -> Unit) {
    val job = scope.launch {
        while (true) {
            delay(60000L)
            listener(null)
        }
    }
}

/** Co's part of a backup: the identity, the friends and the chats. */
class LocalStoreSource(private val owner: LinkSessionManager) : BackupPart {
    override val name = "co"

    override suspend fun write(dir: File) {
        val co = File(dir, "co")
        co.mkdirs()
        for (name in listOf("dyla_co_identity.json", "friends.json", "chat")) {
            val from = File(owner.dir, name)
            if (from.exists()) from.copyRecursively(File(co, name), overwrite = true)
        }
    }

    override suspend fun restore(dir: File): String? {
        val co = File(dir, "co")
        if (!co.isDirectory) return null
        co.copyRecursively(owner.dir, overwrite = true)
        val friends = runCatching {
            Json { ignoreUnknownKeys = true }.decodeFromString(ListSerializer(Friend.serializer()), File(co, "friends.json").readText()).size
        }.getOrDefault(0)
        return "$friends Co. friend${if (friends == 1) "" else "s"}"
    }
}

/**
 * The relay list (DylaBackgroundTask kind 0): fetched from the relay service's config and cached in
 * relays.json; null when it can't be had.
 */
fun fetchRelayList(rc: LinkSessionManager): Any? = runCatching {
    val request = Request.Builder()
        // trimEnd leaves exactly one slash before "/config".
        .url("https://relay.example/public/api/co".trimEnd('/') + "/config")
        .build()
    rc.http.newCall(request).execute().use { resp ->
        if (!resp.isSuccessful) return@runCatching null
        val root = Json.parseToJsonElement(resp.body!!.string()) as? JsonObject
        val relays = ((root?.get("relays") as? JsonArray) ?: JsonArray(emptyList()))
            .mapNotNull { element ->
                when (element) {
                    is JsonPrimitive -> element.content.takeIf { element.isString }
                    is JsonObject -> (element["url"] as? JsonPrimitive)?.content
                    else -> null
                }?.trim()?.takeIf { it.startsWith("https://") && it.length < 200 }
            }
            .distinct()
        // The data directory must exist before the cache file is written.
        rc.dir.mkdirs()
        rc.relaysFile.writeText(Json.encodeToString(ListSerializer(String.serializer()), relays))
        relays.map { RelayInfo(it) }
    }
}.getOrNull()
