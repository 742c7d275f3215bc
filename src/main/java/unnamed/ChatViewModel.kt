/*
 * Backs the home and chat screens as an Android ViewModel. It merges the hub's friend, session,
 * sharing, request and name flows with its own route, filter, search, loading and status state
 * into one HomeUiState stream, and turns user actions into route changes or calls on the hub and
 * its talkie. Work that may take time runs in viewModelScope or the hub's scope, with launchAction
 * wrapping steps in a BusyAction task. Search and polling each keep one job, which is replaced or
 * cancelled on the next call.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel as CloseableStore
import androidx.core.content.ContextCompat as Permissions
import unnamed.HomeRow as Row
import unnamed.SessionIdle as IdleLink
import unnamed.PlaySong as SongsSectionState
import unnamed.Route as Destination
import unnamed.SearchState as SearchUiState
import unnamed.UiState2 as HomeUiState

class ChatViewModel(
    val repository: LinkSessionManager,
    val provider: YouTubeResolver,
    val context: Context,
) : CloseableStore() {
    /**
     * Current route, starting at home; a song screen carries the route it was opened from, so
     * going back can return there.
     */
    val uiState = MutableStateFlow<Destination>(HomeDestination.HOME)
    val loading = MutableStateFlow(false)
    val statusMessage = MutableStateFlow<String?>(null)
    /**
     * The one buffer slot lets an emit proceed without suspending while a single event waits for a
     * slow collector; sharedEvents is its read-only view.
     */
    val events = MutableSharedFlow<ShareContent>(extraBufferCapacity = 1)
    val sharedEvents: SharedFlow<ShareContent> = events.asSharedFlow()
    val queryText = MutableStateFlow("")
    /**
     * query and searchUiState are the same objects as queryText and searchState, so writes to
     * either name reach both.
     */
    val query = queryText
    val searchState = MutableStateFlow(SearchUiState())
    val searchUiState = searchState
    /**
     * Only the latest search runs, because runSearch cancels this job before it launches another.
     */
    var searchJob: Job? = null
    /**
     * Live only while listening; setListening keeps at most one and cancels it on stop.
     */
    var pollJob: Job? = null

    /**
     * Rebuilds the friend rows through buildFriendsList whenever any hub flow or the context
     * watcher emits; the nested combines bundle values into triples and pairs so the outer combine
     * takes five sources, and the watcher feed is deduplicated so a repeated identical value does
     * not rebuild the list.
     */
    val baseSections = combine(
        combine(repository.friends, repository.knocks, repository.threads, ::Triple),
        repository.session,
        combine(
            repository.shareLibrary,
            callbackFlow(ContextWatch(context, null, 0)).distinctUntilChanged(),
            ::Pair,
        ),
        combine(repository.pendingRequest, repository.onlinePeers, ::Pair),
        repository.displayName,
        ::buildFriendsList,
    )

    /**
     * Feeds the route, friend rows, request and peer pair, filter text and search state to
     * buildSongRows, so a change to any of them rebuilds the screen rows.
     */
    val screenSections = combine(
        uiState,
        baseSections,
        combine(repository.pendingRequest, repository.onlinePeers, ::Pair),
        query,
        searchUiState,
        ::buildSongRows,
    )

    /**
     * Stays active for five seconds after the last subscriber leaves, so a quick configuration
     * change does not restart the upstream flows; until the first combined value it shows home
     * with no rows, an idle session and the stored name.
     */
    val uiStateFlow: StateFlow<HomeUiState> = combine(
        uiState,
        screenSections,
        repository.session,
        repository.displayName,
        combine(loading, statusMessage, ::Pair),
        { route, rows, session, name, status -> HomeUiState(route, rows, session, name, status.first, status.second) },
    ).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000L),
        HomeUiState(HomeDestination.HOME, emptyList(), IdleLink, repository.currentName(), false, null),
    )

    /**
     * Three tasks of the same class, kinds 0 to 2, start with the model and run in viewModelScope,
     * so they stop when it is cleared.
     */
    init {
        viewModelScope.launch(block = LogShareLambda(this, 0))
        viewModelScope.launch(block = LogShareLambda(this, 1))
        viewModelScope.launch(block = LogShareLambda(this, 2))
    }

    /**
     * Direct pass-throughs of hub flows for screens that read them apart from uiStateFlow.
     */
    val friendsFlow = repository.friends
    val nameFlow = repository.displayName
    val chatsFlow = repository.threads
    val micStateFlow = repository.talkie.micState
    val messagesFlow = repository.store.activeMessagesFlow
    val onlinePeers = repository.onlinePeers as StateFlow<*>
    val talkModeFlow = repository.talkie.talk
    val shareLibraryState = repository.shareLibrary as StateFlow<*>

    /** Steps back one screen; returns false when already on the home screen. */
    fun navigateBack(): Boolean {
        // A status line tells of the page it was shown on: leaving that page leaves it behind.
        statusMessage.value = null
        val current = uiState.value
        if (current == HomeDestination.HOME) {
            return false
        }
        // A song screen returns to the list or search it was opened from; every other route goes
        // straight home.
        uiState.value = if (current is SongsSectionState) current.previous else HomeDestination.HOME
        return true
    }

    fun reload() {
        // Runs in the hub's scope rather than viewModelScope.
        repository.scope.launch { repository.sync() }
    }

    fun runSearch(query: String, useCache: Boolean) {
        // The query is stored before anything else, so the field shows it even when the search is
        // then reset or replaced.
        searchState.value = searchState.value.copy(query = query)
        searchJob?.cancel()

        // A blank query resets the whole search state, stored query included, after the previous
        // search was cancelled.
        if (query.isBlank()) {
            searchState.value = SearchUiState()
            return
        }

        searchJob = viewModelScope.launch(block = SearchTask(useCache, this, query, null, 2))
    }

    fun dispatch(action: Row) {
        // The user's next step makes the last status stale; this step may set its own.
        statusMessage.value = null
        when (val intent = action.action) {
            is OpenChat -> uiState.value = FriendChat(intent.friend)
            is Join -> repository.acceptKnock(intent.friend)
            InviteLinkAction -> launchAction { shareInviteLink() }
            InviteQrAction -> launchAction { showInviteQr() }
            PairCodeAction -> launchAction { showPairingCode() }
            RenameAction -> uiState.value = RenameDestination
            EnterCodeAction -> uiState.value = EnterCodeStep.INSTANCE
            is OpenSongs -> {
                // The song list is titled with the connected friend's name, or is empty when no
                // link is connected; the filter is cleared so the new list opens unfiltered.
                val peerName = (repository.session.value as? ConnectedState)?.friend?.name ?: ""
                queryText.value = ""
                uiState.value = SongsSection(intent.theirs, peerName)
            }
            is OpenSong -> {
                val current = uiState.value
                // A song opens only from a song list or the route SearchAction sets; from any
                // other screen the tap is ignored.
                if (current is SongsSection || current is HostSentinel) {
                    uiState.value = SongsSectionState(intent.song, current)
                }
            }
            SearchAction -> uiState.value = HostSentinel
            is PlaySongEvent -> {
                val playNow = intent.now
                val song = intent.song
                // Emits without suspending, so dispatch stays synchronous.
                repository.playRequests.tryEmit(PlayRequest(song, playNow))
                // For a song titled Hey, playing now reads Playing "Hey" for you both, and queuing
                // reads "Hey" plays next.
                statusMessage.value = if (playNow) {
                    "Playing \"${song.title}\" for you both"
                } else {
                    "\"${song.title}\" plays next"
                }
                // Playing from a song screen steps back to the list it came from.
                val current = uiState.value
                if (current is SongsSectionState) {
                    uiState.value = current.previous
                }
            }
            ShareLibraryAction -> {
                // The flag is flipped in memory first, then written to a file as the new value, so
                // a flag that was on writes off; a failed directory or file write is swallowed and
                // the in-memory change stays.
                val enabled = repository.shareLibrary.value
                repository.shareLibraryState.value = !enabled
                runCatching {
                    repository.dir.mkdirs()
                    repository.shareLibraryFile.writeText(if (enabled) "off" else "on")
                }
            }
            YouTubeSongsAction -> {
                // The stored flag defaults to true, so the first toggle on a fresh install turns
                // it off.
                val enabled = !context.getSharedPreferences("dyla_co_youtube", 0).getBoolean("on", true)
                context.getSharedPreferences("dyla_co_youtube", 0).edit().putBoolean("on", enabled).apply()
            }
            LogAction -> viewModelScope.launch(block = LogShareLambda(this, 3))
            NoIcon -> Unit
        }
    }

    fun resetPlaybackState() {
        // Clears only the notice and keeps the rest of the talkie state.
        repository.talkie.mutableState.update { it.copy(notice = null) }
    }

    fun pushSamples(samples: FloatArray) {
        val talk = repository.talkie
        // When idle, with the button not pressed and the friend not talking, the caller's buffer is
        // zeroed in place; otherwise the voice engine fills it with its levels.
        if (talk.talk.value.talking == RecordMode.Off && !talk.talk.value.friendTalking) {
            samples.fill(0f)
            return
        }
        talk.player().voice.readLevels(samples)
    }

    /**
     * Returns true only when press() does; each refusal sets a notice on the talkie instead: no
     * session, friend talking, or missing microphone permission.
     */
    fun startTalking(): Boolean {
        val talk = repository.talkie
        val session = talk.linkSource()
        if (session == null) {
            talk.setAction(NoTalkSession)
            return false
        }
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (Permissions.checkSelfPermission(talk.audio.context, "android.permission.RECORD_AUDIO") == 0) {
            // While the friend talks the line is busy.
            if (!talk.talk.value.friendTalking) {
                // press() starts the burst (the state reads Opening before the engine records), or
                // reports a recording already under way as success without starting another.
                return talk.press()
            }
            talk.setAction(FriendTalking(session.localAddr.name))
            return false
        }
        talk.setAction(MicPermissionMissing)
        return false
    }

    fun setListening(listening: Boolean) {
        if (listening) {
            repository.startLoop()
            // A live poll job is kept and a finished or missing one is replaced, while startLoop
            // is called on every start.
            if (!(pollJob?.isActive == true)) {
                pollJob = viewModelScope.launch(block = PollTask(2, this, null))
            }
            return
        }

        // Stopping cancels polling, drops any waiting incoming link and asks the hub, in its own
        // scope, to stop if idle.
        pollJob?.cancel()
        pollJob = null
        repository.incomingLink = null
        repository.scope.launch { repository.stopIfIdle() }
    }

    fun toggleTalkJob(toggled: Boolean) {
        val talk = repository.talkie
        // Turning on with a link and microphone permission prepares capture on the talkie's IO
        // dispatcher; without a link it does nothing.
        if (toggled) {
            if (talk.linkSource() != null) {
                if (Permissions.checkSelfPermission(talk.audio.context, "android.permission.RECORD_AUDIO") == 0) {
                    talk.scope.launch(talk.ioDispatcher) { talk.player().voice.prepareCapture() }
                }
                return
            }
        } else if (talk.playerLazy.isInitialized()) {
            talk.release()
        }
    }

    fun filterSongs(query: String) {
        queryText.value = query
    }

    fun submitCode(code: String) {
        // redeemCode(code) is evaluated here and its result runs as a busy action.
        launchAction(redeemCode(code))
    }

    fun rename(name: String) {
        // A blank name is not saved but still returns home. Other names are trimmed and cut to 40
        // characters, so "  Ann  " becomes "Ann".
        if (!name.isBlank()) repository.rename(name.trim().take(40))
        statusMessage.value = null
        uiState.value = HomeDestination.HOME
    }

    fun launchAction(action: suspend () -> Unit) {
        // Each action runs as its own coroutine in viewModelScope, so several can overlap and all
        // stop when the model is cleared.
        viewModelScope.launch(block = BusyAction(this, action))
    }

    // co (screens): what the chat screen asks of the hub for one friend.
    fun openChat(contact: ActionCallbacks) = repository.openChat(contact.id)

    fun closeChat(contact: ActionCallbacks) {
        // Clears the open chat only if it is still this contact's, so closing an older screen does
        // not close a newer one.
        if (repository.openChat == contact.id) repository.openChat = null
    }

    fun markRead(contact: ActionCallbacks) = repository.markRead(contact.id)

    fun send(contact: ActionCallbacks, text: String, replyTo: String?) = repository.queueText(contact.id, text, replyTo)

    fun sendTyping() = repository.setTyping(true)

    fun leave() {
        repository.scope.launch { repository.leave() }
    }

    /** Takes the friend's call (their link waits as the incoming one). */
    fun join(contact: ActionCallbacks) {
        // Passes an empty knock id, as no knock is sent here.
        repository.scope.launch { repository.connect(contact, "") }
    }

    /** Knocks on the friend and dials them; the knock's id is where a relay meets if no direct path opens. */
    fun startPresence(contact: ActionCallbacks) {
        repository.scope.launch {
            // A failed knock counts as no knock: connect still runs with an empty id.
            val knock = runCatching { repository.pairing.sendKnock(contact, repository.newId()) }.getOrNull()
            repository.connect(contact, knock ?: "")
        }
    }

    /** Clears the talkie's notice and presses again. */
    fun recoverTalk() {
        // The notice is cleared first so a fresh refusal from startTalking can set its own.
        resetPlaybackState()
        startTalking()
    }
}
