/*
 * Runs the layer under the UI for a friend chat: it builds the storage under filesDir/co, the
 * identity, two HTTP clients, the node, mailbox, pairing, message store and media cache, and
 * exposes their state as flows. A session moves through IdleState, DialingState or IncomingState,
 * ConnectedState and EndedState. Every change of which link is live (offer, handshake, migrate,
 * leave, onIncoming and the close path of watchSession) happens under sessionMutex. Outgoing
 * messages are always stored first, then sent as a packet on activeLink when connected to that
 * friend, and otherwise handed to deliverViaApi. sync polls the mailbox under syncMutex for
 * pairings, knocks and messages left while apart.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import java.io.File
import java.util.Base64
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import unnamed.ActionCallbacks as Friend
import unnamed.ChunkedDownload as ApiFileRoute
import unnamed.CoLink as DirectLink
import unnamed.DefaultsHolder as Packet
import unnamed.FetchConfig as ClockSync
import unnamed.FriendVoiceState as TalkState
import unnamed.GameRepository as GameManager
import unnamed.FriendEntry as Knock
import unnamed.SessionIdle as IdleState
import unnamed.SourceType as PathKind

/**
 * Owns everything below the UI: the identity, the HTTP clients, the message store, and the
 * live link to one friend at a time — dialing, handshakes, migrations, and the API fallback.
 */
class LinkSessionManager(val context: Context) {

    var pendingJob: Job? = null
    /**
     * Time in ms of the last typing-started announcement; setTyping re-announces once more than
     * 3000 ms have passed since it.
     */
    var lastTypingAt: Long = 0L
    /**
     * The setter gets its own JVM name because the generated setter would otherwise clash on the
     * JVM with the setTyping(Boolean) method below.
     */
    @set:JvmName("typingFlag")
    var typing: Boolean = false
    /**
     * Cancelled on every setTyping call, so only the job launched by the latest typing call stays
     * alive.
     */
    var typingJob: Job? = null
    /**
     * Launched by setForeground(true) only when no active job exists, and cancelled and cleared by
     * setForeground(false).
     */
    var foregroundJob: Job? = null
    /**
     * Set only by handshake and migrate; cleared by leave and by watchSession when this link
     * closes. sendPacket, sendFile and receiveFile return false while it is null.
     */
    var activeLink: MessageLink? = null
    /**
     * A direct link that arrived while idle; connect claims it for the matching friend, and any
     * link from another friend is declined there.
     */
    var incomingLink: MessageLink? = null
    /**
     * Started lazily by connect; handshake joins it before a relay says hello, and cancels it once
     * any link goes live.
     */
    var dialJob: Job? = null
    /**
     * Replaced whenever a link goes live (handshake or migrate), with the old one cancelled first
     * so only one SessionRunner runs.
     */
    var monitorJob: Job? = null
    /**
     * Started by startLoop; a second call while it is still active does nothing.
     */
    var loopJob: Job? = null
    /**
     * The clock opened on the live link's stream; cleared together with activeLink.
     */
    var clockSync: ClockSync? = null

    // Sends that failed on the link itself; a nonzero count makes a file route worth asking for.
    @Volatile
    var failedSends: Int = 0
    /**
     * The one link under handshake. offer replaces it only when it is a relay and the newcomer is
     * not, and handshake promotes a link only if it is still this exact object.
     */
    var pendingLink: MessageLink? = null
    /**
     * Launched only when a relay link comes up leading; cancelled by migrate, leave and
     * watchSession when the link closes.
     */
    var relayJob: Job? = null

    /**
     * Read from IO coroutines in sync, together with foreground, to decide between marking a
     * thread read and notifying.
     */
    @Volatile
    var openChat: String? = null

    /**
     * Also read by sync from IO coroutines; setForeground writes it before starting or stopping
     * foregroundJob.
     */
    @Volatile
    @set:JvmName("foregroundFlag")
    var foreground: Boolean = false

    /**
     * The also-block points DebugLog at session.log under this directory while the first field is
     * built, so log calls from later initialisers and hooks already have a file.
     */
    val dir: File = File(context.filesDir, "co").also {
        DebugLog.logFile = File(it, "session.log")
    }

    /**
     * The identity store lives in the same directory with a fixed key alias; rename and
     * currentName read and write through it.
     */
    val identityStore: CoIdentityStore = CoIdentityStore(dir, StoreConfig().apply { keyAlias = "dyla_co_identity" })

    /**
     * Base client with a 15 s call timeout, used for mailbox calls and relay sessions.
     */
    val http: OkHttpClient = OkHttpClient.Builder().callTimeout(15L, TimeUnit.SECONDS).build()

    /**
     * newBuilder starts from the base client's settings and then lengthens them for API transfers:
     * a 3 minute call timeout and a 60 s read timeout, with its own pool keeping up to 5 idle
     * connections for 60 s.
     */
    val api: ApiClient = ApiClient(http.newBuilder().apply {
        callTimeout(3L, TimeUnit.MINUTES)
        connectionPool(ConnectionPool(5, 60L, TimeUnit.SECONDS))
        readTimeout(60L, TimeUnit.SECONDS)
    }.build())

    /**
     * With SupervisorJob, a failing child coroutine does not cancel the scope or its siblings; all
     * work runs on the IO dispatcher.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val friends: StateFlow<List<Friend>>
    val node: IrohNode
    val relaysFile: File
    val mailbox: MailboxClient
    val pairing: PairingManager

    /**
     * The friend store is created once here and shared by the node and pairing, and its flow
     * becomes friends; each hook object is handed this manager.
     */
    init {
        val friendStore = AudioHolder(File(dir, "friends.json"))
        friends = friendStore.flow
        node = IrohNode(
            ManagerCallback(this, 0),
            friendStore,
            ManagerCallback(this, 1),
            ConnectionHook(0, this, null),
            StatusHook(this, 0),
        )
        relaysFile = File(dir, "relays.json")
        mailbox = MailboxClient(http)
        pairing = PairingManager(mailbox, friendStore, ManagerCallback(this, 2), File(dir, "pending.json"))
    }

    /**
     * Seeded from currentName, which reads identityStore, already built because initialisers run
     * top to bottom.
     */
    val displayNameState: MutableStateFlow<String> = MutableStateFlow(currentName())
    val displayName: StateFlow<String> = displayNameState.asStateFlow()
    /**
     * Each thread's messages live under dir/chat; openChat, markRead and sync lock on this object
     * while touching its per-thread state.
     */
    val store: MessageStore = MessageStore(File(dir, "chat"))
    /**
     * Media files are kept under dir/media and uploaded through api on this scope.
     */
    val mediaCache: MediaUploadCache = MediaUploadCache(File(dir, "media"), scope, api)
    val sender: ChatSender = ChatSender(mailbox, store, ManagerCallback(this, 3), StatusHook(this, 1), MessageHook(this, null))
    val notifier: ChatNotifier = ChatNotifier(context)
    val messages = store.activeMessagesFlow
    val threads = store.summariesFlow
    /**
     * Jobs from fetchMedia; each removes itself on completion, and awaitMediaJobs waits on what
     * remains.
     */
    val mediaJobs: ConcurrentLinkedQueue<Job> = ConcurrentLinkedQueue()
    val errorState: MutableStateFlow<String?> = MutableStateFlow(null)
    val errorNotice: StateFlow<String?> = errorState.asStateFlow()

    // Last incoming message id a read receipt was sent for, per friend.
    val lastReceipt: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    /**
     * Gets ::newId, so game ids carry the same node-key prefix as message ids.
     */
    val games: GameManager = GameManager(File(dir, "games"), scope, GameTask(7, this, null), ::newId, ManagerListener(this, 1))
    /**
     * The same summaries flow as threads.
     */
    val unreadCounts = store.summariesFlow
    val busyState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = busyState.asStateFlow()
    val shareLibraryFile: File = File(dir, "share-library")

    // Sharing is on unless the file says "off"; an unreadable file counts as on.
    val shareLibraryState: MutableStateFlow<Boolean> = MutableStateFlow(
        runCatching { shareLibraryFile.readText().trim() != "off" }.getOrDefault(true)
    )
    val shareLibrary: StateFlow<Boolean> = shareLibraryState.asStateFlow()
    val linkInfoState: MutableStateFlow<Any?> = MutableStateFlow(null)
    val linkInfo: StateFlow<Any?> = linkInfoState.asStateFlow()
    val nearbyState: MutableStateFlow<List<Any>> = MutableStateFlow(emptyList())
    val nearby: StateFlow<List<Any>> = nearbyState.asStateFlow()
    /**
     * The extra buffer lets emitters run up to 8 events ahead of slow collectors.
     */
    val uiEventFlow: MutableSharedFlow<Any> = MutableSharedFlow(extraBufferCapacity = 8)
    val uiEvents: SharedFlow<Any> = uiEventFlow
    val noticeState: MutableStateFlow<String?> = MutableStateFlow(null)
    val notice: StateFlow<String?> = noticeState.asStateFlow()
    val knocksState: MutableStateFlow<List<Knock>> = MutableStateFlow(emptyList())
    val knocks: StateFlow<List<Knock>> = knocksState.asStateFlow()
    /**
     * Keeps sync passes from overlapping, so mailbox polls and knock merges run one at a time.
     */
    val syncMutex: Mutex = Mutex()
    /**
     * Starts idle; handshake, leave, onIncoming, connect and watchSession replace it, while the
     * set helpers only copy a ConnectedState.
     */
    val sessionState: MutableStateFlow<SessionState> = MutableStateFlow(IdleState)
    val session: StateFlow<SessionState> = sessionState.asStateFlow()

    // Serialises every decision about which link is live: connect, accept, migrate, end.
    val sessionMutex: Mutex = Mutex()
    /**
     * Larger buffer of 64 for signals that may arrive in bursts.
     */
    val signalFlow: MutableSharedFlow<Any> = MutableSharedFlow(extraBufferCapacity = 64)
    val signals: SharedFlow<Any> = signalFlow
    val talkie: TalkieSession = TalkieSession(
        scope,
        TalkieListener(this),
        SimpleCallback(12),
        ManagerCallback(this, 4),
        ContextCallback(context, 1),
    )
    val watcher: SessionWatcher = SessionWatcher(scope, ManagerListener(this, 0))

    // svc: the playback service hooks its music ducking on the walkie-talkie.
    fun channel(): TalkieSession = talkie

    /**
     * Two pollers start on the IO scope once construction reaches this point.
     */
    init {
        scope.launch { PollingCoroutine(this@LinkSessionManager, 0).invoke(this) }
        scope.launch { PollingCoroutine(this@LinkSessionManager, 2).invoke(this) }
    }

    // The cached relay list answers at once; without one, wait up to 3 s for the refresh.
    suspend fun loadRelays(): List<RelayInfo> {
        val cached = runCatching {
            Json.decodeFromString<List<RelayInfo>>(relaysFile.readText())
        }.getOrNull()
        val refresh = scope.async { PollingCoroutine(this@LinkSessionManager, 3).invoke(this) }
        if (cached != null) {
            return cached
        }
        @Suppress("UNCHECKED_CAST")
        val fetched = withTimeoutOrNull(3000L) { refresh.await() as List<RelayInfo>? }
        return fetched ?: emptyList()
    }

    /**
     * update retries its lambda on concurrent writes; any state other than ConnectedState is
     * returned unchanged, so progress set while dialing is dropped.
     */
    fun setProgress(value: Double?, label: String?) {
        sessionState.update {
            if (it is ConnectedState) it.copy(progress = value, progressLabel = label) else it
        }
    }

    fun setTalkState(talk: TalkState?) {
        sessionState.update {
            if (it is ConnectedState) it.copy(talk = talk) else it
        }
    }

    fun setNotice(text: String?) {
        sessionState.update {
            if (it is ConnectedState) it.copy(notice = text) else it
        }
    }

    /**
     * Only a connected follower may ask; when leading or not connected the call does nothing.
     */
    fun requestSwitch(value: Boolean) {
        val connected = sessionState.value as? ConnectedState
        if (connected == null || connected.leading) {
            return
        }
        scope.launch(block = ToggleTask(this, value, null, 0))
    }

    fun onError(text: String?) {
        errorState.value = text
    }

    /**
     * Any exception from sendFrame turns into false, which callers take as the signal to fall back
     * to the API.
     */
    suspend fun sendPacket(packet: Packet): Boolean {
        val link = activeLink ?: return false
        return runCatching { link.sendFrame(packet) }.isSuccess
    }

    /**
     * With a routeId the bytes go through fileRoute, keyed by the friend's pair secret; without
     * one they go on the link itself. Only non-cancellation failures on the link raise
     * failedSends, which newFileRouteId needs above zero before it offers a route.
     */
    suspend fun sendFile(id: String, file: File, routeId: String?, onProgress: (Long) -> Unit): Boolean {
        val link = activeLink ?: return false
        val start = System.nanoTime()
        val result = runCatching {
            if (routeId != null) {
                // The link's localAddr is the friend at the other end; a pair secret that does not
                // decode throws, counting as a failed send.
                val route = fileRoute(link.localAddr, routeId)
                    ?: throw IllegalStateException("bad friendship secret")
                withContext(Dispatchers.IO, RouteSendRoutine(route, file, id, 0, onProgress, null))
            } else {
                link.sendFile(id, file.length(), file, onProgress)
                Unit
            }
        }
        if (result.isSuccess) {
            val via = if (routeId == null) "on the link" else "via dyla-api"
            DebugLog.log(
                'I',
                "sent file ${id.take(12)} (${file.length()} bytes) $via in ${transferStats(file.length(), start)}",
                null,
            )
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            DebugLog.log('W', "sending file ${id.take(12)} ${if (routeId == null) "on the link" else "via dyla-api"} failed", error)
            if (routeId == null && error !is CancellationException) {
                failedSends++
            }
        }
        return result.isSuccess
    }

    /**
     * The caption is trimmed, cut to 2000 characters and dropped when empty; replyTo is cut to 64.
     * The message is stored before any send, so every failing branch ends in deliverViaApi with
     * the stored message.
     */
    suspend fun sendMedia(friend: Friend, id: String, media: MediaRef, caption: String?, replyTo: String?) {
        val text = caption?.trim()?.take(2000)?.takeIf { it.isNotEmpty() }
        val now = System.currentTimeMillis()
        val message = ChatMessage(id, friend.id, true, now, text, replyTo = replyTo?.take(64), media = media)
        store.add(message)
        // Sending on the link is tried only when the connected friend is the recipient and a link
        // exists.
        val live = (sessionState.value as? ConnectedState)?.friend?.id == friend.id
        val link = activeLink
        if (live && link != null) {
            if (link is DirectLink) {
                // The link carries the bytes itself: announce the message, then push the file.
                val packet = ChatPacket(id, text ?: MediaRef.placeholderText(media.kind), now, message.replyTo, media)
                if (sendPacket(packet)) {
                    // Both the packet and the file push must succeed; if either fails, control
                    // falls through to deliverViaApi.
                    if (mediaCache.runSharedTask("send ${media.id}", MediaSendRoutine(mediaCache, media, link, null)) == true) {
                        scope.launch(block = DeliveryTask(this, friend, message, null, 0))
                        return
                    }
                }
            } else if (mediaCache.uploadIfNeeded(friend, media) == true) {
                // Uploaded first; the packet then points at the stored copy.
                val uploaded = media.copy(via = "relay")
                val packet = ChatPacket(
                    message.id,
                    text ?: MediaRef.placeholderText(media.kind),
                    message.time,
                    message.replyTo,
                    uploaded,
                )
                if (sendPacket(packet)) {
                    scope.launch(block = DeliveryTask(this, friend, message, null, 1))
                    return
                }
            }
        }
        deliverViaApi(friend, message)
    }

    /**
     * Returns null for an unknown friend or a body that is empty after trimming; otherwise the
     * stored message is returned whether it went on the link or to deliverViaApi.
     */
    suspend fun sendText(friendId: String, text: String, replyTo: String?): ChatMessage? {
        val friend = friends.value.firstOrNull { it.id == friendId } ?: return null
        val body = text.trim().take(2000)
        if (body.isEmpty()) {
            return null
        }
        val id = newId()
        val now = System.currentTimeMillis()
        val message = ChatMessage(id, friend.id, true, now, body, replyTo = replyTo?.take(64))
        store.add(message)
        if ((sessionState.value as? ConnectedState)?.friend?.id == friend.id) {
            // Typing stops before the message goes out, so a typing-stopped announcement is sent
            // if one was outstanding.
            setTyping(false)
            if (sendPacket(ChatPacket(id, body, now, message.replyTo, null))) {
                scope.launch(block = DeliveryTask(this, friend, message, null, 2))
                return message
            }
        }
        deliverViaApi(friend, message)
        return message
    }

    suspend fun sendImage(friendId: String, uri: Uri, replyTo: String?): Boolean {
        val friend = friends.value.firstOrNull { it.id == friendId } ?: return false
        // The import runs on the IO dispatcher; a null result from it ends the call with false
        // before any id is made.
        val picked = withContext(Dispatchers.IO, ImageImportRoutine(this, uri, null)) as PickedImage?
            ?: return false
        val id = newId()
        // The media id equals the message id passed on to sendMedia.
        val media = mediaCache.importFile(
            id,
            picked.file,
            "image",
            picked.ext,
            picked.width,
            picked.height,
            thumb = picked.thumbnail,
        ) ?: return false
        sendMedia(friend, id, media, null, replyTo)
        return true
    }

    /**
     * An unknown friend deletes the recording file at once; a failed import returns false without
     * deleting it.
     */
    suspend fun sendVoice(friendId: String, recording: VoiceNote, replyTo: String?): Boolean {
        val friend = friends.value.firstOrNull { it.id == friendId }
        if (friend == null) {
            recording.file.delete()
            return false
        }
        val id = newId()
        // The waveform bytes travel Base64-encoded in the media record.
        val waveform = Base64.getEncoder().encodeToString(recording.waveform)
        val media = mediaCache.importFile(
            id,
            recording.file,
            "voice",
            "ogg",
            dur = recording.durationMs,
            wave = waveform,
        ) ?: return false
        sendMedia(friend, id, media, null, replyTo)
        return true
    }

    /**
     * Returns null when the friend's pairSecret does not decode; the route name joins the routeId
     * to a fixed prefix.
     */
    fun fileRoute(friend: Friend, routeId: String): ApiFileRoute? {
        val key = Crypto.decodeBase64(friend.pairSecret) ?: return null
        return ApiFileRoute(api, key, "file-route $routeId", 16)
    }

    /**
     * The name is trimmed and cut to 40 characters. Holding the identityStore lock makes
     * create-then-read atomic, so two concurrent renames cannot both create an identity.
     */
    fun rename(name: String) {
        val trimmed = name.trim().take(40)
        synchronized(identityStore) {
            var identity = identityStore.identity()
            if (identity == null) {
                identityStore.createIdentity()
                identity = identityStore.identity()!!
            }
            identityStore.saveIdentity(Identity(identity.id, trimmed))
        }
        displayNameState.value = trimmed
    }

    /**
     * Only a relay still waiting in the pending slot with no live session is closed here; any
     * other pending link stays for its handshake to settle.
     */
    fun cancelDial() {
        dialJob?.cancel()
        dialJob = null
        val pending = pendingLink
        if (pending is LegacyFileRelaySession && activeLink == null) {
            pendingLink = null
            scope.launch(block = LinkJob(4, pending, null))
        }
    }

    // Moves the live session onto another link to the same friend.
    fun migrate(link: MessageLink, leading: Boolean) {
        // Requires a live session; with no activeLink the call does nothing. The new link's
        // listener starts before the switch so no frame is missed.
        val previous = activeLink ?: return
        val listener = scope.launch { link.messages.collect(EventCollector2(AtomicReference(null), AtomicBoolean(false), link, this@LinkSessionManager)) }
        val clock = link.openStream(leading)
        activeLink = link
        clockSync = clock
        // Bumping generation marks the move to a new link; clockErrorMs is cleared until the new
        // clock measures.
        sessionState.update {
            if (it is ConnectedState) {
                it.copy(path = link.pathState.value, clockErrorMs = null, generation = it.generation + 1)
            } else {
                it
            }
        }
        monitorJob?.cancel()
        // retryDirect and onIncoming call this under sessionMutex; the old link is closed only
        // after the switch, on its own coroutine.
        monitorJob = scope.launch { SessionRunner(this@LinkSessionManager, link, clock, listener, 1).run() }
        relayJob?.cancel()
        DebugLog.log('I', "moved the session to ${link.pathState.value.source}", null)
        scope.launch(block = CloseRoutine(previous, null, 1))
    }

    // Typing is re-announced at most every 3 s while it lasts.
    fun setTyping(typing: Boolean) {
        if (sessionState.value !is ConnectedState) {
            return
        }
        val now = System.currentTimeMillis()
        typingJob?.cancel()
        val wasTyping = this.typing
        if (typing) {
            if (!wasTyping || now - lastTypingAt > 3000L) {
                this.typing = true
                lastTypingAt = now
                scope.launch { PollingCoroutine(this@LinkSessionManager, 4).invoke(this) }
            }
            typingJob = scope.launch { PollingCoroutine(this@LinkSessionManager, 5).invoke(this) }
            return
        }
        if (wasTyping) {
            this.typing = false
            scope.launch { PollingCoroutine(this@LinkSessionManager, 6).invoke(this) }
        }
    }

    // While the session runs over the relay, keep trying every 20 s for a direct link.
    suspend fun retryDirect(friend: Friend) {
        while (true) {
            delay(20000L)
            if (activeLink !is LegacyFileRelaySession) {
                return
            }
            val direct = runCatching {
                withContext(Dispatchers.IO, NodeDialRoutine(node, friend, null)) as DirectLink?
            }.getOrNull() ?: continue
            var used = true
            sessionMutex.withLock {
                val connected = sessionState.value as? ConnectedState
                // Rechecked under the lock, since the session may have ended or moved while
                // dialing.
                if (connected != null && connected.friend.id == friend.id && activeLink is LegacyFileRelaySession) {
                    migrate(direct, connected.leading)
                } else {
                    used = false
                }
            }
            if (!used) {
                // Closed outside the lock so close does not hold sessionMutex.
                direct.close("not needed")
            }
            return
        }
    }

    /**
     * A message without media comes back unchanged; a failed upload returns null.
     */
    suspend fun uploadAttachment(friend: Friend, message: ChatMessage): ChatMessage? {
        val media = message.media ?: return message
        if (mediaCache.uploadIfNeeded(friend, media) != true) {
            return null
        }
        // The message then points at the copy on the file relay.
        return message.copy(media = media.copy(via = "relay"))
    }

    /**
     * While dialing this friend the link is offered; when already connected to them over a relay
     * it takes over with the current role; anything else is declined.
     */
    suspend fun onDialed(friend: Friend, link: DirectLink, leading: Boolean) {
        val state = sessionState.value
        if (isDialing(friend)) {
            offer(link, leading)
            return
        }
        if (state is ConnectedState && state.friend.id == friend.id && activeLink is LegacyFileRelaySession) {
            migrate(link, state.leading)
        } else {
            decline(link)
        }
    }

    /**
     * Going to background cancels and clears the job; coming back starts it only if no active one
     * exists.
     */
    fun setForeground(foreground: Boolean) {
        this.foreground = foreground
        val job = foregroundJob
        if (!foreground) {
            job?.cancel()
            foregroundJob = null
            return
        }
        if (job != null && job.isActive) {
            return
        }
        foregroundJob = scope.launch { OnlineSessionLambda(0, this@LinkSessionManager).invoke(this) }
    }

    /**
     * Waits on the queued media jobs for at most 90 s; a timeout is ignored.
     */
    suspend fun awaitMediaJobs() {
        withTimeoutOrNull(90000L, MediaWaitRoutine(this, null))
    }

    /**
     * The decline frame is best effort; the link is closed even if it could not be sent.
     */
    suspend fun decline(link: MessageLink) {
        runCatching { link.sendFrame(Decline) }
        link.close("declined")
    }

    /**
     * When sender cannot send now, a network-triggered retry is scheduled; a scheduling failure is
     * ignored.
     */
    suspend fun deliverViaApi(friend: Friend, message: ChatMessage) {
        if (sender.trySend(friend, message)) {
            return
        }
        DebugLog.log('I', "message to ${friend.name} waits for a network", null)
        runCatching { NetworkRetry.schedule(context) }
    }

    fun showNotice(text: String?) {
        noticeState.value = text
    }

    // An invite link opened from outside waits here until the Co screen redeems it.
    val pendingInvite: MutableStateFlow<String?> = MutableStateFlow(null)

    fun join(link: String) {
        // Trimmed before storing, so the Co screen gets the bare link.
        pendingInvite.value = link.trim()
    }

    // The friend's shared library while connected (null until it arrives), and my own songs offered.
    val pendingRequest: MutableStateFlow<List<Song>?> = MutableStateFlow(null)
    val onlinePeers: MutableStateFlow<List<Song>> = MutableStateFlow(emptyList())
    val playRequests: MutableSharedFlow<PlayRequest> = MutableSharedFlow(extraBufferCapacity = 8)

    // The chat openChat was last asked for, so the Co screen opens it.
    val chatToOpen: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Falls back to "?" when the package info or its version name is missing.
     */
    fun appVersion(): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "?"

    // Opening a chat makes it the store's active one and reads it.
    fun openChat(id: String) {
        // Under the store lock the active id and both active flows switch together, so observers
        // never see one thread's messages with another's receipts.
        openChat = id
        chatToOpen.value = id
        synchronized(store) {
            store.activeId = id
            store.activeMessages.value = store.stateFor(id).messages.value
            store.activeReceipts.value = store.stateFor(id).receipts.value
        }
        markRead(id)
    }

    fun offer(link: MessageLink, leading: Boolean) {
        // Callers in connect and onIncoming hold sessionMutex. An empty slot takes the link; a
        // relay in it is closed and replaced by a non-relay newcomer; in every other case the
        // newcomer goes to SessionRoutine and the slot is left alone.
        val pending = pendingLink
        if (pending != null) {
            // Only a relay in the slot gives way, and only to a non-relay link.
            if (pending !is LegacyFileRelaySession || link is LegacyFileRelaySession) {
                scope.launch(block = SessionRoutine(this, link, null, 0))
                return
            }
            pendingLink = null
            scope.launch(block = CloseRoutine(pending, null, 0))
        }
        pendingLink = link
        scope.launch(block = HandshakeRoutine(this, link, leading, null))
    }

    fun fetchMedia(friend: Friend, media: MediaRef, routeId: String?, size: Long) {
        // A missing routeId is passed on as an empty string; the job is tracked until it
        // completes.
        val job = scope.launch { relayRequest(media, friend, size, routeId ?: "") }
        mediaJobs.add(job)
        job.invokeOnCompletion { mediaJobs.remove(job) }
    }

    // A file route through the API is only offered when sends on the live, non-direct link failed.
    suspend fun newFileRouteId(): String? {
        // Example: after one failed send on a non-relay link whose path is not Direct, and with
        // the API reporting available, a fresh id of 12 random bytes in Base64 is returned.
        val link = activeLink
        if (link == null || link is LegacyFileRelaySession || failedSends == 0 || link.pathState.value.source == PathKind.Direct) {
            return null
        }
        val status = runCatching {
            withContext(Dispatchers.IO, ApiCheckRoutine(2, api, null)) as ApiStatus
        }.getOrNull()
        if (status != null && status.available) {
            return Crypto.encodeBase64(Crypto.randomBytes(12))
        }
        return null
    }

    /**
     * A blank stored name falls back to the device model, or to "Dyla" when that is null.
     */
    fun currentName(): String {
        var name = identityStore.displayName()
        if (name.isBlank()) {
            name = Build.MODEL ?: "Dyla"
        }
        return name
    }

    fun startLoop() {
        val job = loopJob
        if (job != null && job.isActive) {
            return
        }
        loopJob = scope.launch { OnlineSessionLambda(1, this@LinkSessionManager).invoke(this) }
    }

    /**
     * Our hello carries our lead claim and capabilities; the collector fills hello or declined,
     * and the wait lasts at most 120 s. Without a hello the link is closed and the pending slot
     * freed, and EndedState is set only if we are still dialing this friend on this link.
     */
    suspend fun handshake(link: MessageLink, leading: Boolean) {
        // A relay says hello once the direct dial under way is over: a direct link that reached the friend
        // is the one their offer keeps over the relay, so it takes the pending slot here before either end
        // can meet on the relay.
        if (link is LegacyFileRelaySession) dialJob?.join()
        runCatching { link.sendFrame(SilentEvent(leading, SilentEvent.capabilities)) }
        val hello = AtomicReference<SilentEvent?>(null)
        val declined = AtomicBoolean(false)
        val listener = scope.launch { link.messages.collect(EventCollector2(hello, declined, link, this@LinkSessionManager)) }
        withTimeoutOrNull(120000L, LinkJob(hello, declined, link, null, 2))
        val theirs = hello.get()
        val wasDeclined = declined.get()
        if (theirs == null) {
            listener.cancel()
            val friend = link.localAddr
            val reason = if (wasDeclined) friend.name + " declined" else friend.name + " didn't answer"
            DebugLog.log('I', "handshake over ${link.pathState.value.source} ended: $reason", null)
            link.close(if (wasDeclined) "declined" else "no answer")
            sessionMutex.withLock {
                if (isDialing(link.localAddr) && pendingLink === link) {
                    sessionState.value = EndedState(link.localAddr, reason)
                }
                if (pendingLink === link) pendingLink = null
            }
            return
        }
        // Both sides claimed the same role: the smaller id leads.
        val lead = if (theirs.lead == leading) node.publicKey() < link.localAddr.id else leading
        val clock = link.openStream(lead)
        // Only the link still in the pending slot goes live; one replaced during the wait is
        // closed. The dial is cancelled and failedSends reset for the new link.
        sessionMutex.withLock {
            if (pendingLink !== link) {
                link.close("replaced")
                return
            }
            dialJob?.cancel()
            activeLink = link
            pendingLink = null
            clockSync = clock
            sessionState.value = ConnectedState(
                link.localAddr,
                lead,
                link.pathState.value,
                null,
                System.currentTimeMillis(),
                null,
                null,
                null,
                null,
                false,
                0,
                theirs.caps.toSet(),
            )
            failedSends = 0
        }
        val kind = link.pathState.value.source
        val latency = link.pathState.value.rttMs ?: "?"
        val features = theirs.caps
        val listed = (if (features.isEmpty()) listOf("no walkie-talkie or media (older build)") else features).joinToString()
        DebugLog.log(
            'I',
            "connected with ${link.localAddr.name}: ${if (lead) "leading" else "following"}, path $kind $latency ms; their Dyla: $listed",
            null,
        )
        monitorJob?.cancel()
        monitorJob = scope.launch { SessionRunner(this@LinkSessionManager, link, clock, listener, 0).run() }
        // Only the leading end of a relay starts relayJob, so one side drives it.
        if (link is LegacyFileRelaySession && lead) {
            relayJob?.cancel()
            relayJob = scope.launch(block = SessionRoutine(this, link, null, 1))
        }
    }

    /**
     * onConnected carries the knock token; an empty one becomes null for the dial. Each step takes
     * sessionMutex separately.
     */
    suspend fun connect(contact: Friend, onConnected: String) {
        sessionMutex.withLock { cancelDial() }

        // Claim incoming link and immediately reset it to null inside lock
        val incoming = sessionMutex.withLock {
            val link = incomingLink.takeIf { it?.localAddr?.id == contact.id }
            // Cleared even when the link is from another peer, so that link is declined.
            incomingLink?.takeIf { it !== link }?.let { decline(it) }
            incomingLink = null
            link
        }
        if (incoming != null) {
            // A waiting link from this friend is answered as follower instead of dialing.
            sessionMutex.withLock { offer(incoming, false) }
            return
        }

        sessionMutex.withLock {
            // The state is set before the dial starts so onIncoming and sync see that we are
            // dialing.
            sessionState.value = DialingState(contact = contact, startTimeMs = System.currentTimeMillis(), isOutgoing = true)
        }
        DebugLog.log('I', "joining ${contact.name} (${DebugLog.shortenTag(contact.id)})", null)

        // Stored before it starts, so leave and cancelPending can stop the dial and the relay it offers waits
        // on it (handshake). A call with no knock ("") meets on no relay: such calls would all meet under one
        // name, a new one reading the last one's hello and goodbye.
        dialJob = scope.launch(start = CoroutineStart.LAZY) { dialPeerLambda(contact, onConnected.ifEmpty { null }) }
        dialJob?.start()
    }

    /**
     * While dialing, only the dial stops and the state goes back to idle. Otherwise all session
     * jobs are cancelled and both links closed, ending with EndedState for a known friend or
     * IdleState.
     */
    suspend fun leave() {
        sessionMutex.withLock {
            val state = sessionState.value
            if (state is DialingState) {
                cancelDial()
                DebugLog.log('I', "call cancelled", null)
                sessionState.value = IdleState
                return
            }
            dialJob?.cancel()
            monitorJob?.cancel()
            relayJob?.cancel()
            DebugLog.log('I', "left the session", null)
            val contact = (sessionState.value as? ConnectedState)?.friend ?: (sessionState.value as? DialingState)?.contact
            activeLink?.close("left"); pendingLink?.let { runCatching { it.close("left") } }
            activeLink = null; clockSync = null
            sessionState.value = if (contact != null) EndedState(contact, "You left") else IdleState
        }
    }

    fun isDialing(friend: Friend): Boolean =
        (sessionState.value as? DialingState)?.friend?.id == friend.id

    /**
     * Every knock from this friend is removed, not only the first; with no knock found the token
     * is empty and the dial meets on no relay.
     */
    fun acceptKnock(friend: Friend) {
        val id = friend.id
        val knock = knocksState.value.firstOrNull { it.friend.id == id }
        val token = knock?.id
        knocksState.update { list -> list.filter { it.friend.id != id } }
        // Taken as a call is: the friend's waiting link is answered, else the knock's token is
        // dialled as a call (DialingState and dialJob), so either end's link meets the other.
        scope.launch { connect(friend, token ?: "") }
    }

    /**
     * Ignored while any link is pending or live; a relay that fails to construct is dropped. The
     * relay is offered as leading.
     */
    fun connectViaRelay(friend: Friend, token: String) {
        if (pendingLink == null && activeLink == null) {
            val relay = runCatching {
                LegacyFileRelaySession(http, friend, node.publicKey(), token, api)
            }.getOrNull()
            if (relay != null) {
                offer(relay, true)
            }
        }
    }

    fun markRead(friendId: String) {
        // Taken before seenAt moves, so it tells whether anything was unread when the call began.
        val nothingUnread = store.unseenMessages(friendId).isEmpty()
        synchronized(store) {
            val thread = store.stateFor(friendId)
            val lastIncoming = thread.messages.value.lastOrNull { !it.outgoing }
            if (lastIncoming != null) {
                val time = lastIncoming.time
                // seenAt only moves forward; the time is written to the thread's seen file, and a
                // failed write is ignored.
                if (time > thread.seenAt) {
                    thread.seenAt = time
                    runCatching {
                        store.directory.mkdirs()
                        store.seenFile(friendId).writeText(time.toString())
                    }
                    store.publishSummary(friendId)
                }
            }
        }
        notifier.cancelNotification(friendId)
        val latest = store.stateFor(friendId).messages.value.lastOrNull { !it.outgoing }
        if (latest != null) {
            val id = latest.id
            // A receipt goes out once per newest message, and only if something was unread.
            if (!nothingUnread && lastReceipt[friendId] != id) {
                lastReceipt[friendId] = id
                val friend = friends.value.firstOrNull { it.id == friendId } ?: return
                scope.launch(block = ReadReceiptRoutine(this, friendId, id, friend, null))
            }
        }
    }

    /**
     * True means the send was queued on the scope, not that it was delivered; blank text or an
     * unknown friend gives false.
     */
    fun queueText(friendId: String, text: String, replyTo: String?): Boolean {
        if (!text.isBlank()) {
            if (friends.value.any { it.id == friendId }) {
                scope.launch(block = LinkRoutine(this, friendId, text, replyTo, null, 2))
                return true
            }
        }
        return false
    }

    // Polls the live link once a second until it closes, keeping path and clock in the state.
    suspend fun watchSession(link: MessageLink, clock: ClockSync, listener: Job) {
        var kind: PathKind? = null
        var clockLogged = false
        while (true) {
            val reason = link.closeReasonFlow.value
            if (reason != null) {
                listener.cancel()
                sessionMutex.withLock {
                    if (activeLink === link) {
                        activeLink = null
                        clockSync = null
                        relayJob?.cancel()
                        DebugLog.log('I', "session with ${link.localAddr.name} ended: $reason", null)
                        sessionState.value = EndedState(
                            link.localAddr,
                            if (reason != "left" && !reason.startsWith("left")) "Connection lost" else "${link.localAddr.name} left",
                        )
                    }
                }
                return
            }
            val path = link.pathState.value
            if (path.source != kind) {
                DebugLog.log('I', "path now ${path.source} ${path.rttMs ?: "?"} ms", null)
                kind = path.source
            }
            // Nanoseconds become milliseconds: 2,500,000 ns is 2.5 ms, logged only the first time
            // a value appears.
            val errorMs: Double? = if (clock !== NoClock) clock.errorNanos()?.let { it / 1E6 } else null
            if (errorMs != null && !clockLogged) {
                DebugLog.log('I', String.format("clock measured: within %.1f ms", errorMs), null)
                clockLogged = true
            }
            sessionState.update {
                if (it is ConnectedState && it.friend.id == link.localAddr.id) {
                    it.copy(path = path, clockErrorMs = errorMs)
                } else {
                    it
                }
            }
            delay(1000L)
        }
    }

    /**
     * Ids start with the first six characters of this node's public key, followed by Base64 of
     * nine random bytes.
     */
    fun newId(): String = node.publicKey().take(6) + Crypto.encodeBase64(Crypto.randomBytes(9))

    suspend fun onIncoming(link: DirectLink) {
        // While dialing, the same friend's link is offered as leading and others declined; while
        // connected over a relay to them it takes over; an incoming state declines; anything else
        // holds the link and shows IncomingState.
        sessionMutex.withLock {
            DebugLog.log(
                'I',
                "incoming link from ${link.localAddr.name} (${DebugLog.shortenTag(link.localAddr.id)}), while " +
                    sessionState.value.javaClass.simpleName,
                null,
            )
            val state = sessionState.value
            if (state is DialingState) {
                if (state.friend.id == link.localAddr.id) {
                    dialJob?.cancel()
                    offer(link, true)
                } else {
                    decline(link)
                }
            } else if (state is ConnectedState) {
                if (state.friend.id == link.localAddr.id && activeLink is LegacyFileRelaySession) {
                    migrate(link, state.leading)
                } else {
                    decline(link)
                }
            } else if (state is IncomingState) {
                decline(link)
            } else {
                incomingLink = link
                sessionState.value = IncomingState(link.localAddr)
            }
        }
    }

    // One pass over the API: pending pairings, knocks, and messages left while apart.
    suspend fun sync(): SyncResult = syncMutex.withLock {
        val accepted = if (pairing.countActive() <= 0) {
            emptyList()
        } else {
            runCatching { pairing.pollAnswers() }.getOrDefault(emptyList())
        }
        val friendList = friends.value
        var newKnocks: List<Knock> = emptyList()
        var received: Map<Friend, List<ChatMessage>> = emptyMap()
        if (friendList.isNotEmpty()) {
            val ids = friendList.map { it.id }
            synchronized(store) {
                for (id in ids) {
                    // Threads without state get a summary published so they show up in lists.
                    if (!store.states.containsKey(id)) {
                        store.publishSummary(id)
                    }
                }
            }
            val fetched = runCatching {
                val pairingBoxes = friendList.mapNotNull { pairing.deriveKnockKeys(it)?.first }
                val friendBoxes = friendList.mapNotNull { ChatSender.seal(it, node.publicKey()) }
                fetchMailboxes(pairingBoxes + friendBoxes)
            }
            fetched.exceptionOrNull()?.let {
                DebugLog.log('W', "couldn't check for knocks and messages", it)
            }
            val boxes = fetched.getOrNull()
            if (boxes != null) {
                newKnocks = pairing.listMatches(boxes)
                received = runCatching { sender.fetchMessages(friendList, boxes).messages }.getOrDefault(emptyMap())
                runCatching { sender.sendBatch(friendList) }
            }
        }
        if (received.values.any { list -> list.any { it.media != null } }) {
            // Media downloads started during the fetch get up to 90 s before notifications show.
            awaitMediaJobs()
        }
        for ((friend, list) in received) {
            DebugLog.log(
                'I',
                "${list.size} message${if (list.size == 1) "" else "s"} from ${friend.name}, left while apart",
                null,
            )
            // A thread open in the foreground is marked read instead of notified.
            if (foreground && openChat == friend.id) {
                markRead(friend.id)
                continue
            }
            notifier.showMessageNotification(friend, store.unseenMessages(friend.id), currentName())
        }
        // Knocks older than ten minutes are dropped; one per friend remains.
        val cutoff = System.currentTimeMillis() - 600000L
        // New knocks go first, so after sorting and distinctBy the kept knock per friend depends
        // on SortOrders(10); one seen 11 minutes ago is past the 600000 ms cutoff and dropped.
        knocksState.update { current ->
            (newKnocks + current)
                .filter { it.seenAtMs >= cutoff }
                .sortedWith(SortOrders(10))
                .distinctBy { it.friend.id }
        }
        val dialing = sessionState.value as? DialingState
        if (dialing != null && newKnocks.any { it.friend.id == dialing.friend.id }) {
            // Both of us are calling: the larger id joins the other's call.
            if (node.publicKey() > dialing.friend.id) {
                DebugLog.log('I', "${dialing.friend.name} is calling too: joining their call", null)
                acceptKnock(dialing.friend)
            }
        }
        SyncResult(accepted, newKnocks, received)
    }

    /**
     * Names are deduplicated and fetched 60 at a time: 130 distinct names make requests of 60, 60
     * and 10.
     */
    suspend fun fetchMailboxes(boxes: List<String>): Map<String, MailboxContents> {
        val result = HashMap<String, MailboxContents>()
        for (chunk in boxes.distinct().chunked(60)) {
            result.putAll(mailbox.fetch(chunk))
        }
        return result
    }

    /**
     * On the link, success means the file ended at exactly size bytes; a route reports its own
     * result, and a missing route or any exception gives false.
     */
    suspend fun receiveFile(id: String, size: Long, file: File, routeId: String?, onProgress: (Long) -> Unit): Boolean {
        val link = activeLink ?: return false
        val start = System.nanoTime()
        val result = runCatching {
            if (routeId != null) {
                val route = fileRoute(link.localAddr, routeId)
                if (route == null) false else route.receive(id, size, file, onProgress)
            } else {
                link.receiveFile(id, file, onProgress, size).let { file.length() == size }
            }
        }
        result.exceptionOrNull()?.let {
            DebugLog.log('W', "receiving file ${id.take(12)} failed", it)
        }
        val ok = result.getOrDefault(false)
        val via = if (routeId == null) "on the link" else "via dyla-api"
        DebugLog.log('I', "received file ${id.take(12)} ($size bytes) $via: $ok, ${transferStats(size, start)}", null)
        return ok
    }

    companion object {
        /**
         * Example: 10,000,000 bytes in 2 s is 80,000,000 bits over 2 s, 40.00 Mbit/s. Seconds are
         * clamped to 0.001 so a near-zero time does not divide by zero.
         */
        fun transferStats(bytes: Long, startNanos: Long): String {
            val seconds = (System.nanoTime() - startNanos) / 1E9
            return String.format(
                "%.1f s, %.2f Mbit/s",
                seconds,
                bytes * 8L / seconds.coerceAtLeast(0.001) / 1E6,
            )
        }
    }
}
