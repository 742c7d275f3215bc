package unnamed

import android.content.Context
import com.garmetix.core.database.DylaDatabase
import androidx.core.app.NotificationManagerCompat as NotificationHelper
import androidx.lifecycle.ViewModel
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.await
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import unnamed.RecordingExclusions as FavoritesStore

/**
 * The shell's view model (the UI calls it PlayerViewModel or AutoDjController): which screen is
 * open, the message shown over it, the listener's profile that decides between the welcome page
 * and the home menu, and link imports started from outside the app.
 */
class MainViewModel internal constructor(
    val context: Context,
    val historyRepository: HistoryRepository,
    val podcastIndex: ShowRegistry,
    val trackIndex: TrackIndex,
    val notificationHelper: NotificationHelper,
    val playbackPreferences: PlayerHolder,
    val playerController: AudioPlayer,
    val localStore: LinkSessionManager,
    internal val youTubeResolver: YouTubeResolver,
    internal val analysisScheduler: AnalysisScheduler,
    internal val stemSeparator: StemSplitManager,
    val radioBreakPlayer: UnpluggedPlayer,
    val youTubeRadio: AudioDownloader,
    val controlStateStore: ControlStateStore,
    val mediaSessionHelper: ConditionMapper,
    val offlineRadioHost: OfflineRadioHost,
    val voiceDownloadManager: VoiceDownloadManager,
    val pluginManager: PluginManager,
    val settingsRepository: SettingsRepository,
    val mediaLibraryCache: MediaLibraryCache,
    val deviceInfo: ArtStore,
    val requestThrottle: TickEmitter,
    val enrichmentSettings: EnrichmentSettings,
    val enrichmentController: Controller,
    val enrichmentScheduler: EnrichmentScheduler,
    val weatherStore: ProfileRepository,
    val favoritesStore: FavoritesStore,
    val linkImporter: LinkImportViewModel,
    val playbackStatePublisher: PlaybackStatePublisher,
    val dispatcher: CoroutineDispatcher,
    /** The app's update channel (the update screen and the settings' updates section): the component's one. */
    val updates: ChannelGate,
) : ViewModel() {
    /** The open screen; null is the home menu. */
    val destination = MutableStateFlow<Destination?>(null)

    /** A message shown over the current screen until dismissed. */
    val message = MutableStateFlow<String?>(null)

    /** Loading until the profile is read; then the welcome page until a name is saved. */
    val uiState: StateFlow<UiState> = weatherStore.profile
        .map<ListenerProfile, UiState> { LoadedState(it) }
        .catch { emit(ReadErrorState) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ProfileLoadingState)

    /** The chosen skin's colours; they follow the skin setting (the launcher alias follows it in the application). */
    val skin: StateFlow<ThemeColors> = settingsRepository.skinFlow
        .map { ColorSchemes.fromKey(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ColorSchemes.DEFAULT)

    /** The colour behind every page: the skin's. */
    val background: Color get() = skin.value.backgroundStart

    /** Chooses the skin with this id. */
    fun onSelectSkin(id: String) {
        viewModelScope.launch { settingsRepository.setSkin(id) }
    }

    /** Opens a screen in place of the home menu; null goes back to the menu. */
    fun open(screen: Destination?) {
        // nowplay: Now Playing keeps the page it was opened from for its back (currentSource); Shuffle is no page but an action.
        if (screen == NOW_PLAYING && destination.value != NOW_PLAYING) currentSource = destination.value?.takeIf { it != MenuDestination("Shuffle") }
        destination.value = screen
        // A message belongs to the page it was given on.
        message.value = null
    }

    /** Saves the name entered on the welcome page; a blank name is refused with a message. */
    fun saveName(name: String) {
        // nowplay: a new try makes the last refusal stale.
        message.value = null
        viewModelScope.launch {
            if (weatherStore.saveName(name) == null) message.value = "Please enter your name."
        }
    }

    // nowplay: what the now-playing screen shows of the connected player, and its queue taps.
    /** The player's queue, in play order (empty until the playback session is connected). */
    fun queue(): List<MediaItem> =
        playbackPreferences.controller?.let { c -> (0 until c.mediaItemCount).map { c.getMediaItemAt(it) } }.orEmpty()

    /** The index of the playing entry in [queue], -1 with no player. */
    fun queueIndex(): Int = playbackPreferences.controller?.currentMediaItemIndex ?: -1

    /** Where the playing track is, in ms. */
    fun position(): Long = playbackPreferences.controller?.currentPosition ?: 0L

    /** Plays the queue entry at [index] from its start. */
    fun playQueueEntry(index: Int) {
        playbackPreferences.controller?.run { seekToDefaultPosition(index); play(); message.value = null }
    }

    /** The stored synced lyrics (LRC) of a library track as timed lines; none when it has none. */
    suspend fun lyricLines(trackId: Long?): List<Line> {
        val track = trackId?.let { trackIndex.trackStore.findById(it) } ?: return emptyList()
        val lrc = enrichmentController.tracks.queryByTitle(track.contentHash)?.syncedLrc ?: return emptyList()
        return parseLyrics(lrc)
    }

    /** Reads what the link offers and imports all of it; a link no package can read shows why. */
    suspend fun importLink(link: String) {
        linkImporter.readLinkPreview(link).fold(
            onSuccess = { (resolved, preview) ->
                linkImporter.startImport(resolved, link, preview.items.map { it.id }.toSet(), preview.title)
            },
            onFailure = { message.value = it.message },
        )
    }

    // nowplay: the now-playing screen's actions, as the held MenuActionReference's kinds (its AutoDjController is this view model)
    /** Kind 10: pauses the track playing, or plays it. */
    fun onPlayPause() {
        playbackPreferences.controller?.run { if (isPlaying) pause() else play(); message.value = null }
    }

    /** Kind 12: while Auto-DJ mixes, it skips to its next track (AudioPlayer.skipTrack); otherwise the queue's next entry. */
    fun onNext() {
        if (playerController.isNotIdle()) playerController.skipTrack() else playbackPreferences.controller?.seekToNext()
        // A later action on Now Playing that went through makes its message stale (as do the modes' successes, sendMode).
        message.value = null
    }

    /** Kind 13: while Auto-DJ mixes, it goes back to its previous track (AudioPlayer.interrupt); otherwise the queue's previous entry. */
    fun onPrevious() {
        if (playerController.isNotIdle()) playerController.interrupt() else playbackPreferences.controller?.seekToPrevious()
        message.value = null
    }

    /** Whether Unplugged's models are on the phone. */
    val unpluggedInstalled: Flow<Boolean> get() = radioBreakPlayer.observeInstalled()

    /** Kind 18: downloads Unplugged's models (a unique work while the network is up). */
    fun onUnpluggedDownload() {
        val enqueued = radioBreakPlayer.enqueueModelDownload()
        message.value = "Downloading Unplugged"
        // The message goes once the download has ended (at once when the models are in): ended without them, the failure shows.
        viewModelScope.launch {
            enqueued?.await()
            val ended = WorkManager.getInstance(context).getWorkInfosForUniqueWorkFlow("voice-models:unplugged").first { works -> works.all { it.state.isFinished } }
            val failed = ended.firstOrNull { it.state == WorkInfo.State.FAILED }?.let { it.outputData.getString("error") ?: "Download failed" }
            if (message.value == "Downloading Unplugged") message.value = failed
        }
    }

    /**
     * The page Now Playing was opened from (the held code's currentSource, a panel of its sourceState, which is
     * [destination]: MenuActionReference kinds 2, 9, 11, 20 and 21 open the playlists, albums, artists, genres and the
     * menu, Callback kinds 22 and 26 the Co and YouTube pages); null is the home menu.
     */
    var currentSource: Destination? = null

    /** Kind 8: back to the page Now Playing was opened from; the saved page is opened before it is cleared. */
    fun restoreSource() {
        open(currentSource)
        currentSource = null
    }

    /** Callback kind 22 (openCo): the Co page, where a first invite is made. */
    fun openCo() = open(CoDestination)

    // shell: the library screens (songs, artists, albums, genres, favourites, playlists, search) and their playback
    /** The music library's songs, groups, favourites and search. */
    val library = TrackLoader(historyRepository.trackStore)

    /** The library's playlists, in the same database. */
    val playlists = LocalPlaylists(((historyRepository.trackStore as TrackStore_Impl).database as DylaDatabase).podcastDao())

    /** A library list for the open screen, read in the view model's scope while the screen shows it. */
    fun <T> shown(flow: Flow<T>, initial: T): StateFlow<T> = flow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), initial)

    /** Plays [songs] from [start] on the playback service's session (true); without a session, says so. */
    fun play(songs: List<EpisodeDto>, start: Int = 0): Boolean {
        val items = songs.mapNotNull(TrackConversions::toMediaEntry)
        val controller = playbackPreferences.controller
        if (items.isEmpty()) return false
        if (controller == null) {
            playbackPreferences.connect()
            message.value = "Playback is not ready yet. Try again."
            return false
        }
        controller.setMediaItems(items, start.coerceIn(0, items.lastIndex), 0L)
        controller.prepare()
        controller.play()
        return true
    }

    /** Shuffle: every song of the library in a random order. */
    suspend fun shuffle() = play(library.search("").first().shuffled())

    /** A playlist holding [songs] (a song's "Add to Playlist"); a blank name makes none and shows why. */
    suspend fun createPlaylist(name: String, songs: List<EpisodeDto> = emptyList()): Long? =
        playlists.createPlaylist(name, "local", null, songs.map { it.contentHash }, System.currentTimeMillis(), null)
            .also { if (it == null) message.value = PLAYLIST_NAME_NEEDED else if (songs.isNotEmpty()) message.value = "Added to \"${name.trim()}\"" }

    /** Adds the song at the playlist's end; a song already in it stays where it is. */
    suspend fun addToPlaylist(playlist: PlaylistEntity, song: EpisodeDto) {
        val already = playlists.tracks(playlist.id).first().any { it.contentHash == song.contentHash }
        if (!already) playlists.dao.insertItems(playlist.id, listOf(song.contentHash), System.currentTimeMillis())
        message.value = if (already) "Already in \"${playlist.name}\"" else "Added to \"${playlist.name}\""
    }

    /** Marks the track playing as a favourite or takes it out (the now-playing screen's favourite button). */
    fun onToggleFavorite() {
        val trackId = playbackPreferences.nowPlayingFlow.value.trackId ?: return
        viewModelScope.launch {
            try {
                settingsRepository.toggleTrackId(trackId)
            } catch (_: java.io.IOException) {
                message.value = "Couldn\u2019t save your favourite. Please try again."
            }
        }
    }

    suspend fun renamePlaylist(id: Long, name: String): Boolean =
        playlists.rename(id, name).also { if (!it) message.value = PLAYLIST_NAME_NEEDED }

    // play: Auto-DJ, stems and Unplugged on the track playing, as the playback service's custom commands (SessionCallback)
    /** Whether Auto-DJ was last turned on from here. */
    val autoDjOn = MutableStateFlow(false)

    fun onAutoDjToggle() = sendMode(SessionCallback.AUTO_DJ, !autoDjOn.value) { autoDjOn.value = !autoDjOn.value }

    /** The stems of the track playing on the two decks ([on]), or the full track back. */
    fun onStemsToggle(on: Boolean) = sendMode(SessionCallback.STEMS, on) {}

    /** The track playing unplugged for ensemble [ensemble] (EnsembleType's ordinal); -1 stops it. */
    fun onUnpluggedEnsemble(ensemble: Int) = sendMode(SessionCallback.UNPLUGGED, ensemble >= 0, ensemble) {}

    private fun sendMode(action: String, on: Boolean, ensemble: Int = 0, done: () -> Unit) {
        val controller = playbackPreferences.controller ?: run { message.value = "Playback is not ready yet. Try again."; return }
        val args = android.os.Bundle().apply { putBoolean("on", on); putInt("ensemble", ensemble) }
        val result = controller.sendCustomCommand(androidx.media3.session.SessionCommand(action, android.os.Bundle.EMPTY), args)
        result.addListener({
            if (runCatching { result.get().resultCode }.getOrNull() == androidx.media3.session.SessionResult.RESULT_SUCCESS) { done(); message.value = null }
            else message.value = runCatching { result.get().extras.getString("message") }.getOrNull() ?: "Play a song from your library first"
        }, androidx.core.content.ContextCompat.getMainExecutor(context))
    }

    // enrich: the settings' enrichment section (the held EnrichmentScreen: three switches and "enrich library now").
    /** The stored enrichment settings: on, Wi-Fi only, tags written back to the files. */
    val enrichmentEnabled: StateFlow<Boolean> = enrichmentSettings.enabledFlow.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val enrichmentWifiOnly: StateFlow<Boolean> = enrichmentSettings.wifiOnlyFlow.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val enrichmentWriteFiles: StateFlow<Boolean> = enrichmentSettings.writeFilesFlow.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** On schedules the queued lyrics and metadata lookups; off cancels every pending one. */
    fun onEnrichmentEnabled(on: Boolean) {
        viewModelScope.launch { enrichmentScheduler.refresh(on); if (on) enrichmentScheduler.enqueueAll() }
    }

    /** The network rule is read when work is enqueued, so the pending work is enqueued again under it. */
    fun onEnrichmentWifiOnly(on: Boolean) {
        viewModelScope.launch { enrichmentScheduler.refreshAndEnqueue(on) }
    }

    fun onEnrichmentWriteFiles(on: Boolean) {
        viewModelScope.launch { enrichmentSettings.setWriteFiles(on) }
    }

    /** Queues every library song for both lookups (behind imports and the playing track); they run while enrichment is on. */
    fun onEnrichLibraryNow() {
        viewModelScope.launch {
            library.search("").first().forEach { enrichmentController.enqueue(it.contentHash, 0) }
            enrichmentScheduler.enqueueAll()
        }
    }

    // scan: the settings list's "Rescan library" (the held list's onRescan): the device's music into the library
    /** The latest step of the last rescan (started, progress, result); null before the first. */
    val scanStep = MutableStateFlow<MusicScanStep?>(null)

    fun rescan() {
        viewModelScope.launch { trackIndex.scan().collect { scanStep.value = it } }
    }

    // host: the offline radio host's settings (the held settings call this view model PlayerViewModel and its host radioHost)
    val radioHost: OfflineRadioHost get() = offlineRadioHost

    /** Turns the host on (Lively) or off (Off). */
    fun onRadioStyle(style: RadioStyle) = radioHost.runOnMainThread(RadioHostTask(radioHost, style, 6.toByte()))

    /** The host's voice; blank is "Automatic". */
    fun onSelectRadioEngine(engine: String) = radioHost.runOnMainThread(RadioHostCommand(0.toByte(), radioHost, engine))

    /** The voice that reads the news breaks. */
    fun onSelectNewsEngine(engine: String) = radioHost.runOnMainThread(RadioHostCommand(1.toByte(), radioHost, engine))

    // ytdl: the now-playing screen's "song to your music" download (the held MenuActionReference's kind 19)
    /** Saves the YouTube song playing into the Music folder and the library, once at a time per video. */
    fun saveYouTubeSong() {
        val nowPlaying = playbackPreferences.nowPlayingFlow.value
        // Only tracks keyed with a "yt:" prefix can be saved.
        val videoId = nowPlaying.contentHash?.takeIf { it.startsWith("yt:") }?.removePrefix("yt:") ?: return
        val downloader = youTubeRadio
        // Marked as downloading before the job launches, so a repeat tap starts no second job.
        if (downloader.downloadStates().value[videoId] !is SaveProgress) {
            downloader.setDownloadState(videoId, SaveProgress(null))
            downloader.activeJobs[videoId] = downloader.scope.launch(kotlinx.coroutines.Dispatchers.IO) {
                TrackImportCoroutine(downloader, videoId, nowPlaying.title, nowPlaying.artist, nowPlaying.durationMs)
            }
        }
        message.value = "Saving to your music…"
        // Once the save ends, its outcome shows on the button and the message is stale.
        viewModelScope.launch {
            downloader.downloadStates().first { it[videoId] !is SaveProgress }
            if (message.value == "Saving to your music…") message.value = null
        }
    }

    companion object {
        const val PLAYLIST_NAME_NEEDED = "Please enter a playlist name."

        /** The home menu's "Now Playing" entry. */
        val NOW_PLAYING = MenuDestination("Now Playing")
    }
}

/** What the root shows: loading, a profile that could not be read, or the loaded profile. */
sealed interface UiState

object ProfileLoadingState : UiState

object ReadErrorState : UiState

class LoadedState(val data: ListenerProfile) : UiState
