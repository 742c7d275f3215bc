/*
 * Drives a music screen that searches for videos, queues them on a media controller and keeps them
 * in saved playlists. Navigation is a single screenState value, and most screens remember the
 * screen they were opened from so that refreshScreenState can step back. handleAction is the entry
 * point for user taps and dispatches on the entry's key string. It changes screen, search and
 * message state, edits the controller queue, or rewrites playlists through playlistStore. uiState
 * merges those flows with the stored playlists, the radio preference and the now-playing info into
 * one menu value for the view.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.util.Log
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModel as CloseableStore
import unnamed.Song2 as Song

class YoutubeRadioViewModel(
    private val repo: YouTubeResolver,
    private val playerHolder: PlayerHolder,
    val playlistStore: PlaylistStore,
    private val context: Context,
) : CloseableStore() {

    val screenState = MutableStateFlow<MusicScreen>(MusicScreen.Home)
    val searchState = MutableStateFlow(SearchState())
    val messageState = MutableStateFlow<String?>(null)
    val nameInput = MutableStateFlow("")

    /**
     * Emits the stored radio flag now and again whenever that preference key changes. The listener
     * is unregistered once collection stops. With SharingStarted.Eagerly, collection starts when
     * the view model is built and lasts as long as viewModelScope. The initial value is read
     * synchronously, so value is correct before the callback flow sends anything.
     */
    val radioEnabled: StateFlow<Boolean> = callbackFlow {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_RADIO) trySend(prefs.getBoolean(KEY_RADIO, true))
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(prefs.getBoolean(KEY_RADIO, true))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.Eagerly,
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_RADIO, true),
    )

    /**
     * combine takes at most five flows in its typed form, so the seven inputs are grouped into two
     * Triples plus nameInput. menuItems then receives the screen triple, the library triple and
     * the name. WhileSubscribed(5_000) keeps the upstream running for five seconds after the last
     * collector leaves, so a short resubscribe does not restart it.
     */
    val uiState: StateFlow<MusicScreenMenu> = combine(
        combine(
            screenState, searchState, messageState,
            ::Triple,
        ),
        combine(
            playlistStore.playlistsFlow,
            radioEnabled,
            playerHolder.nowPlayingFlow,
            ::Triple,
        ),
        nameInput,
    ) { screen, library, name ->
        menuItems(screen, library, name)
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        MusicScreenMenu(MusicScreen.Home, emptyList(), SearchState(), null, ""),
    )

    var playJob: Job? = null

    // ---- Actions ----

    fun refreshScreenState(): Boolean {
        // Acts as back navigation. It returns false only on Home, where there is nothing to pop,
        // so the caller can handle back itself. Otherwise it moves to the parent screen and
        // returns true.
        val current = screenState.value
        val destination = when (current) {
            MusicScreen.Home -> return false
            is MusicScreen.ViewVideo -> current.from
            is MusicScreen.SaveTo -> current.from
            is MusicScreen.NewPlaylist -> current.from
            MusicScreen.Playlists -> MusicScreen.Home
            is MusicScreen.Detail -> MusicScreen.Playlists
            is MusicScreen.EditPlaylist -> {
                // Leaving the editor reloads the playlist so Detail shows its current name. If the
                // playlist is gone, for example after a delete, it falls back to the playlist
                // list.
                playlistStore.findPlaylist(current.id)?.let {
                    MusicScreen.Detail(it.id, it.name)
                } ?: MusicScreen.Playlists
            }
        }
        screenState.value = destination
        return true
    }

    /**
     * Arms the two-tap delete. The first "delete" stores the playlist id, a second "delete" on the
     * same id removes it, and opening the editor through "edit" clears it.
     */
    var pendingDeleteId: String? = null

    fun savePlaylist() {
        // Does nothing unless the current screen is NewPlaylist, because its tracks are the songs
        // to save.
        val screen = screenState.value as? MusicScreen.NewPlaylist ?: return
        val name = nameInput.value.trim().ifBlank { "Playlist" }
        val store = playlistStore
        // All read-modify-write updates of the playlist list in this class lock the same store
        // object. Without the lock, two concurrent writes could each start from the same old list
        // and one change would be lost.
        val id = synchronized(store) {
            val newId = UUID.randomUUID().toString()
            // The title is capped at 80 characters. Songs are deduplicated by id, keeping the
            // first occurrence. The new playlist is placed before all existing ones.
            val title = name.trim().ifBlank { "Playlist" }.take(80)
            val songs = screen.tracks.distinctBy { it.id }
            store.savePlaylists(
                listOf(Playlist2(newId, title, songs, System.currentTimeMillis())) + store.playlists.value,
            )
            newId
        }
        messageState.value = "Saved \"$name\""
        nameInput.value = ""
        // Re-reads the stored name so the Detail screen shows the title as saved. If the lookup
        // fails, it falls back to the typed name.
        val savedName = playlistStore.findPlaylist(id)?.name ?: name
        screenState.value = MusicScreen.Detail(id, savedName)
    }

    fun setQueue(songs: List<Song>, startIndex: Int) {
        // Returns silently when there is no controller or no songs. The start index is clamped to
        // the list: index 5 with 3 songs starts at 2, and index -1 starts at 0. Playback starts at
        // position 0.
        val items = songs.map { buildMediaItem(it.id, it.title, it.channel, it.durationMs) }
        val controller = playerHolder.controller ?: return
        if (items.isEmpty()) return
        controller.setMediaItems(
            items,
            startIndex.coerceIn(0, items.lastIndex),
            0L,
        )
        controller.prepare()
        controller.play()
    }

    fun currentTrack(): Song? {
        val now = playerHolder.nowPlayingFlow.value
        // Accepts only a content hash of "yt:" followed by exactly 11 characters. For example,
        // "yt:" plus an 11-character id yields that id, and any other hash gives null, so
        // "save-playing" does nothing.
        val id = now.contentHash
            ?.takeIf { it.startsWith("yt:") }
            ?.removePrefix("yt:")
            ?.takeIf { it.length == 11 }
            ?: return null
        return Song(id, now.title, now.artist, now.durationMs)
    }

    fun queueTracks(): List<Song> {
        val controller = playerHolder.controller ?: return emptyList()
        // Reads every queued item in order and skips any whose mediaId lacks the "yt:" prefix.
        // Missing title or artist become empty strings and a missing duration becomes 0. Repeated
        // ids keep only their first position.
        val items = (0 until controller.mediaItemCount).map { controller.getMediaItemAt(it) }
        return items.mapNotNull { item ->
            val id = item
                ?.mediaId
                ?.takeIf { it.startsWith("yt:") }
                ?.removePrefix("yt:")
                ?: return@mapNotNull null
            val meta = item.mediaMetadata
            Song(
                id = id,
                title = meta.title?.toString().orEmpty(),
                channel = meta.artist?.toString().orEmpty(),
                durationMs = meta.durationMs ?: 0L,
            )
        }.distinctBy { it.id }
    }

    fun search(query: String, triggeredByAction: Boolean) {
        // The query is stored before any work so the input reflects every keystroke, and a blank
        // query resets the whole search state.
        searchState.value = searchState.value.copy(query = query)
        // Cancelling the previous search means a slower, older request cannot overwrite the
        // results of a newer one.
        playJob?.cancel()
        if (query.isBlank()) {
            searchState.value = SearchState()
            return
        }
        // The search runs on the IO dispatcher and returns up to 20 results. The "No results"
        // message appears only when the user explicitly submitted the search, not while typing.
        playJob = viewModelScope.launch {
            searchState.value = searchState.value.copy(searching = true, error = null)
            val results = withContext(Dispatchers.IO) {
                repo.search(query, 20)
            }
            if (results.isEmpty()) {
                if (triggeredByAction) {
                    messageState.value = "No results for \"$query\""
                }
            }
            searchState.value = SearchState(
                searching = false,
                query = query,
                results = results,
                error = null,
            )
        }
    }

    fun handleAction(entry: VoiceEntry) {
        val key = entry.key
        val screen = screenState.value

        // Search result entries use the key "yt-" plus the result id. The matching result opens
        // ViewVideo, which records the current screen for the way back.
        if (key.startsWith("yt-")) {
            val track = searchState.value.results.find { "yt-${it.id}" == key } ?: return
            val song = Song(track.id, track.title, track.channel, track.durationMs)
            screenState.value = MusicScreen.ViewVideo(song, screen)
            return
        }

        when (key) {
            "playlists" -> {
                screenState.value = MusicScreen.Playlists
                return
            }

            "radio" -> {
                // Only the preference is written here. radioEnabled sees the change through its
                // listener, so there is no separate state to keep in sync.
                val next = !radioEnabled.value
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_RADIO, next)
                    .apply()
                return
            }

            "now", "next" -> {
                // "now" and "next" only apply from ViewVideo. When the queue is empty, or its
                // current index is out of range, the queue is replaced by this single track.
                val view = screen as? MusicScreen.ViewVideo ?: return
                val track = view.track
                val playNow = key == "now"
                // Only "now" passes a nonce to buildMediaItem. The queue lookups below compare
                // against the mediaId of the item built here.
                val nonce = if (playNow) System.nanoTime().toString() else null
                val controller = playerHolder
                val buildTrack = buildMediaItem(track.id, track.title, track.channel, track.durationMs, nonce = nonce)
                val controller1 = controller.controller
                if (controller1 != null) {
                    if (controller1.mediaItemCount == 0) {
                        controller1.setMediaItem(buildTrack)
                        controller1.prepare()
                        controller1.play()
                    } else {
                        val size = controller1.mediaItemCount
                        val index = controller1.currentMediaItemIndex
                        if (index >= 0 && index < size) {
                            val current = controller1.currentMediaItemIndex
                            // Makes sure the track sits right after the current item. For example,
                            // with queue [A,B,C,D], C current, and the track at index 0, moving 0
                            // to 2 gives [B,C,A,D]. C is then at 1 and the track is at 2. If the
                            // track is already at current+1 or is the current item, nothing moves.
                            val idx = (0 until controller1.mediaItemCount).firstOrNull {
                                controller1.getMediaItemAt(it).mediaId == buildTrack.mediaId
                            }
                            if (idx == null) {
                                // Not queued yet: insert right after the current item
                                val insert = current + 1
                                if (!controller1.isConnected) {
                                    Log.w("MediaController", "The controller is not connected. Ignoring addMediaItem().")
                                } else {
                                    controller1.addMediaItem(insert, buildTrack)
                                }
                            } else if (idx != current) {
                                if (idx < current) {
                                    controller1.moveMediaItem(idx, current)
                                } else if (idx > current + 1) {
                                    controller1.moveMediaItem(idx, current + 1)
                                }
                            }
                            if (playNow) {
                                // The index is looked up again because the insert or move above
                                // may have shifted it.
                                val newIndex = (0 until controller1.mediaItemCount).firstOrNull {
                                    controller1.getMediaItemAt(it).mediaId == buildTrack.mediaId
                                }
                                if (newIndex != null) {
                                    if (newIndex != controller1.currentMediaItemIndex) {
                                        if (!controller1.isConnected) {
                                            Log.w("MediaController", "The controller is not connected. Ignoring seekTo().")
                                        } else {
                                            controller1.seekTo(newIndex, 0L)
                                        }
                                    }
                                    // 1 = idle
                                    if (controller1.playbackState == 1) {
                                        controller1.prepare()
                                    }
                                    controller1.play()
                                }
                            }
                        } else {
                            controller1.setMediaItem(buildTrack)
                            controller1.prepare()
                            controller1.play()
                        }
                    }
                }
                // Reports what happened and returns to the screen that opened ViewVideo.
                messageState.value = "Playing \"${track.title}\"".takeIf { playNow }
                    ?: "\"${track.title}\" plays next"
                screenState.value = view.from
                return
            }

            "save" -> {
                val track = (screen as? MusicScreen.ViewVideo)?.track ?: return
                screenState.value = MusicScreen.SaveTo(track, screen)
                return
            }

            "new" -> {
                val save = screen as? MusicScreen.SaveTo ?: return
                nameInput.value = ""
                // Starts a new playlist holding just the track being saved. The return target
                // skips the SaveTo screen.
                screenState.value = MusicScreen.NewPlaylist(listOf(save.track), save.from)
                return
            }

            "create" -> {
                savePlaylist()
                return
            }

            "save-playing" -> {
                val current = currentTrack() ?: return
                screenState.value = MusicScreen.SaveTo(current, screen)
                return
            }

            "save-queue" -> {
                val tracks = queueTracks().takeIf { it.isNotEmpty() } ?: return
                // Pre-fills the name from the first queued title, capped at 60 characters.
                nameInput.value = "Mix · ${tracks.first().title}".take(60)
                screenState.value = MusicScreen.NewPlaylist(tracks, screen)
                return
            }

            else -> {
                if (key.startsWith("to:")) {
                    val save = screen as? MusicScreen.SaveTo ?: return
                    val playlist = key.removePrefix("to:")
                    // This first lookup supplies the name for the message. Inside the lock the
                    // playlist is read again, since it may have changed in between.
                    val playlist1 = playlistStore.findPlaylist(playlist) ?: return
                    val store = playlistStore
                    val song = save.track
                    val added = synchronized(store) {
                        val existing = store.findPlaylist(playlist)
                        // Returns false when the playlist no longer exists or already holds the
                        // song, so a song is never added twice. Otherwise the song is appended at
                        // the end.
                        if (existing == null || existing.songs.any { it.id == song.id }) {
                            false
                        } else {
                            val next = store.playlists.value.map {
                                if (it.id == playlist) it.copy(songs = it.songs + song) else it
                            }
                            store.savePlaylists(next)
                            true
                        }
                    }
                    val outcome = if (added) {
                        "Added to \"${playlist1.name}\""
                    } else {
                        "Already in \"${playlist1.name}\""
                    }
                    val from = save.from
                    messageState.value = outcome
                    // Returns past the video screen as well. For example, SaveTo opened from
                    // ViewVideo, which was opened from Search, goes back to Search.
                    screenState.value = (from as? MusicScreen.ViewVideo)?.from ?: from
                    return
                }

                if (key.startsWith("pl:")) {
                    val playlist1 = playlistStore.findPlaylist(key.removePrefix("pl:")) ?: return
                    screenState.value = MusicScreen.Detail(playlist1.id, playlist1.name)
                    return
                }

                if (key == "play" || key == "shuffle") {
                    val playlist = (screen as? MusicScreen.Detail)?.id ?: return
                    val playlist1 = playlistStore.findPlaylist(playlist) ?: return
                    val songs = playlist1.songs
                    // Shuffling reorders a copy, so the stored playlist order stays unchanged.
                    // Playback starts at the first song of the chosen order.
                    val order = if (key == "shuffle") songs.shuffled() else songs
                    setQueue(order, 0)
                    messageState.value = "Playing \"${playlist1.name}\""
                    return
                }

                if (key.startsWith("song:")) {
                    val playlist = (screen as? MusicScreen.Detail)?.id ?: return
                    val playlist1 = playlistStore.findPlaylist(playlist) ?: return
                    // The number after "song:" is the position in the playlist. A non-numeric
                    // suffix is ignored, and setQueue clamps out-of-range positions.
                    val index = key.removePrefix("song:").toIntOrNull() ?: return
                    setQueue(playlist1.songs, index)
                    val song = playlist1.songs.getOrNull(index)
                    messageState.value = "Playing \"${song?.title}\" from \"${playlist1.name}\""
                    return
                }

                if (key == "edit") {
                    val detail = screen as? MusicScreen.Detail ?: return
                    pendingDeleteId = null
                    screenState.value = MusicScreen.EditPlaylist(detail.id, detail.name)
                    return
                }

                if (key.startsWith("rm:")) {
                    val edit = screen as? MusicScreen.EditPlaylist ?: return
                    val store = playlistStore
                    val song = key.removePrefix("rm:")
                    synchronized(store) {
                        // Removes every song with that id from the playlist being edited and
                        // leaves all other playlists untouched. No message is shown.
                        val next = store.playlists.value.map { playlist ->
                            if (playlist.id == edit.id) {
                                playlist.copy(songs = playlist.songs.filter { it.id != song })
                            } else {
                                playlist
                            }
                        }
                        store.savePlaylists(next)
                    }
                    return
                }

                if (key == "delete") {
                    val edit = screen as? MusicScreen.EditPlaylist ?: return
                    // Deleting needs a second tap on the same playlist
                    if (pendingDeleteId == edit.id) {
                        val store = playlistStore
                        synchronized(store) {
                            store.savePlaylists(store.playlists.value.filter { it.id != edit.id })
                        }
                        pendingDeleteId = null
                        messageState.value = "Deleted \"${edit.name}\""
                        screenState.value = MusicScreen.Playlists
                    } else {
                        pendingDeleteId = edit.id
                        messageState.value = "Tap Delete again to delete \"${edit.name}\""
                    }
                    return
                }
            }
        }
    }

    /**
     * Wraps a key, title and subtitle into a VoiceEntry of EntryKind.Default, passing null as the
     * fourth argument. The key is what handleAction later dispatches on.
     */
    fun buildMenuItem(
        key: String,
        title: String,
        subtitle: String?,
        imageUrl: String? = null,
    ): VoiceEntry = VoiceEntry(key, title, subtitle, null, EntryKind.Default, imageUrl)

    companion object {
        // The reader in radioEnabled and the writer in the "radio" action both use these names. An
        // absent value reads as true.
        private const val PREFS_NAME = "dyla_youtube_radio"
        private const val KEY_RADIO = "on"

        // Returns an empty string for zero or negative input, and switches to hours from 3600
        // seconds. For example, 3_725_000 ms becomes "1:02:05", and 125_000 ms becomes "2:05".
        fun formatDuration(ms: Long): String {
            if (ms <= 0) return ""
            val total = ms / 1000
            return if (total >= 3600) {
                String.format("%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
            } else {
                String.format("%d:%02d", total / 60, total % 60)
            }
        }

        // Adds a plain "s" for every count other than one. For example, 1 with "song" gives "1
        // song", and both 0 and 3 give plural forms like "3 songs".
        fun formatCount(n: Int, singular: String): String =
            if (n == 1) "1 $singular" else "$n ${singular}s"
    }
}
