/*
 * Keeps a stack of podcast screens with paged state for each screen and for each search tab, and
 * turns it into one feed state for the UI. It also drives the media player: queueing episodes,
 * playback controls, transcripts, downloads and follows. Pushing a screen triggers its first page
 * load, and later loads add pages until the source reports no more. Cached screen states survive
 * navigation, except a show page, which is dropped and cancelled when popped. A submitted search
 * clears every tab before the selected tab loads again. Library, download and player flows are
 * shared eagerly, and screen rows are rebuilt from whichever screen is on top.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.garmetix.plugin.api.PodcastPage as Page
import com.garmetix.plugin.api.PodcastShow
import com.garmetix.plugin.api.ShowSort
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel as CloseableStore
import unnamed.EpisodeState as LoadState
import unnamed.PluginMissingException as MissingPackageException
import unnamed.PodcastMediaItems as MediaUtils
import unnamed.ScreenPages as UiState

class EpisodePlayerViewModel(
    val repository: PodcastRepository,
    val libraryRepository: EpisodeRepository,
    val downloadManager: PodcastDownloadManager,
    val playerController: PlayerHolder,
) : CloseableStore() {

    /**
     * Coroutines launched here run in viewModelScope, so they are cancelled when the view model is
     * cleared.
     */
    private val scope get() = viewModelScope

    /**
     * Mirrors the repository's loading flag, starting at false until the repository emits.
     */
    val isLoading: StateFlow<Boolean> = repository.state.stateIn(
        scope, SharingStarted.Eagerly, false
    )

    /**
     * The last entry is the open screen; the root HomeScreen is never popped.
     */
    val backStack = MutableStateFlow<List<LoadAction>>(listOf(HomeScreen))
    /**
     * Returns false and leaves the stack alone when only the root remains. Popping a show page
     * (ReadyAction) removes its cached state and cancels its load, so reopening it starts from
     * page one. Popped screens of other kinds keep their pages and scroll offset. Example: [Home,
     * Trending, Ready(x)] becomes [Home, Trending], and Ready(x)'s state is discarded.
     */
    fun popBackStack(): Boolean {
        val stack = backStack.value
        if (stack.size <= 1) return false
        val top = stack.last()
        backStack.value = stack.dropLast(1)
        if (top is ReadyAction) {
            screenStates.remove(top)?.job?.cancel()
        }
        return true
    }

    /**
     * Created lazily by screenState and keyed by LoadAction equality, so two equal actions share
     * one paging state.
     */
    val screenStates = HashMap<LoadAction, UiState>()

    fun screenState(screen: LoadAction): UiState =
        screenStates.getOrPut(screen) { UiState() }

    /**
     * Picks a user message by exception type. For an IOException, a message containing "busy" gets
     * its own text, and a null message counts as empty.
     */
    fun errorMessage(e: Throwable): String = when (e) {
        is MissingPackageException -> "Install the Podcasts package in Settings \u203a Packages"
        is TimeoutException -> "That took too long. Try again."
        is IOException -> if ("busy" in (e.message ?: "")) "PodParley is busy. Try again in a moment." else "Couldn't load. Check your connection."
        else -> "Couldn't load"
    }

    /**
     * On failure, only the error is set; the items, page and hasMore are left as they were, so the
     * next load asks for the same page again. On success, the new items are appended and
     * de-duplicated by key, keeping the first occurrence. Example: existing [a, b] plus page [b,
     * c] gives [a, b, c], with page set to pageNumber.
     */
    suspend fun applyPageResult(state: UiState, pageNumber: Int, request: suspend () -> Result<Page<EpisodeKey>>) {
        val itemUpdate = request()
        itemUpdate.exceptionOrNull()?.let { state.error.value = errorMessage(it); return }

        val page = itemUpdate.getOrThrow()
        state.episodes.value = (state.episodes.value + page.items.map { it to null })
            .distinctBy { it.first.key() }
        state.page = pageNumber
        state.hasMore.value = page.hasMore
    }

    /**
     * Requests page + 1 for the screen in one coroutine, clearing any old error first. The job is
     * stored so popBackStack can cancel it.
     */
    fun loadScreen(screen: LoadAction) {
        val state = screenState(screen)
        // Skips when a load is in flight, or when at least one page is loaded and there is no
        // more. For example, page 2 with hasMore false returns here, while page 0 always proceeds.
        if (state.loading.value || (state.page > 0 && !state.hasMore.value)) return
        val nextPage = state.page + 1
        state.loading.value = true
        state.error.value = null
        state.job = scope.launch {
            when (screen) {
                TrendingScreen -> applyShowPageResult(state, nextPage) { repository.loadTrending(nextPage) }
                // play: the loads of LoadStateCoroutine's categories, category and latest actions.
                is Category -> applyShowPageResult(state, nextPage) { repository.browseShows(screen.key, ShowSort.Popular, nextPage) }
                // Categories come in a single call. Setting page to 1 marks them as loaded, so
                // pushScreen does not fetch them again.
                CategoriesScreen -> repository.listCategories()
                    .onSuccess { state.categories.value = it; state.page = 1 }
                    .onFailure { state.error.value = errorMessage(it) }
                // The library fetch is wrapped as one page with hasMore false, so a single load
                // ends paging for this screen.
                LatestScreen -> applyPageResult(state, nextPage) {
                    @Suppress("UNCHECKED_CAST")
                    libraryRepository.fetchInScope(60).map { val list = it as List<EpisodeKey>; Page(list, 1, false, list.size.toLong()) }
                }
                else -> applyPageResult(state, nextPage) {
                    repository.episodes(screen, nextPage)
                }
            }
            // Both page helpers return normally on failure, so the flag is cleared after success
            // or error alike.
            state.loading.value = false
        }
    }

    /**
     * Loads only when nothing has loaded yet and no load is running. Re-entering a cached screen
     * therefore keeps its pages.
     */
    fun pushScreen(screen: LoadAction) {
        backStack.value = backStack.value + screen
        val state = screenState(screen)
        if (state.page <= 0 && !state.loading.value) loadScreen(screen)
    }

    /**
     * Returns false for an index outside the list. The queue window is clamped to the list: i = 30
     * of 100 gives start 5, end 55 and startIndex 25; i = 10 of 12 gives start 0, end 12 and
     * startIndex 10.
     */
    fun playFromIndex(i: Int, list: ArrayList<EpisodeKey>): Boolean {
        if (i !in list.indices) return false
        // Queue at most 50 episodes, starting up to 25 before the chosen one
        val start = (i - 25).coerceAtLeast(0)
        val end = minOf(list.size, start + 50)
        val episodeItems = list.subList(start, end)
        val startIndex = i - start
        val player = playerController.controller ?: return true
        val mediaItems = episodeItems.map { MediaUtils.toMediaItem(it) }
        // Replaces the player's queue and starts at the chosen episode from position 0, then
        // prepares and plays.
        player.setMediaItems(mediaItems, startIndex, 0L)
        player.prepare()
        player.play()
        // play: the queued episodes go into the library, where the player keeps where each stopped.
        val queued = ArrayList(episodeItems)
        scope.launch { queued.forEach { libraryRepository.saveEpisode(it) } }
        return true
    }

    /**
     * searchQuery feeds the live show lookup (searchResults); filterQuery holds the submitted
     * query that the paged tabs use.
     */
    val searchQuery = MutableStateFlow("")
    val filterQuery = MutableStateFlow("")
    val selectedTab = MutableStateFlow(ActionKind.Shows)
    /**
     * Paging state for each search tab, created on first use and cleared by submitSearch.
     */
    val tabStates = HashMap<ActionKind, UiState>()
    fun tabState(tab: ActionKind): UiState = tabStates.getOrPut(tab) { UiState() }

    /**
     * Does nothing for a blank submitted query. Otherwise it uses the same in-flight and
     * end-of-pages guard as loadScreen, applied to the selected tab's state.
     */
    fun loadSearchResults() {
        val query = filterQuery.value.takeIf { it.isNotBlank() } ?: return
        val tab = selectedTab.value
        val state = tabState(tab)
        if (state.loading.value || (state.page > 0 && !state.hasMore.value)) return
        val nextPage = state.page + 1
        state.loading.value = true
        state.error.value = null
        state.job = scope.launch {
            if (tab == ActionKind.Shows) {
                applyShowPageResult(state, nextPage) {
                    repository.searchShows(query, nextPage)
                }
            } else if (tab == ActionKind.Transcripts) {
                applyPageResult(state, nextPage) {
                    // Each match's snippet is stored in snippets under its episode key while the
                    // page is reduced to plain episode refs.
                    repository.searchTranscripts(query, nextPage).map { page ->
                        Page(page.items.map { (ref, match) -> snippets[ref.key()] = match.snippet; ref }, page.page, page.hasMore, page.total)
                    }
                }
            } else {
                applyPageResult(state, nextPage) {
                    repository.searchEpisodes(query, nextPage)
                }
            }
            state.loading.value = false
        }
    }

    /**
     * Stores the offset in the state of the open screen; on the search screen it goes to the
     * selected tab's state instead.
     */
    fun setScrollPosition(offset: Int) {
        val currentScreen = backStack.value.last()
        if (currentScreen == SearchScreen) {
            tabState(selectedTab.value).scrollPosition = offset
        } else {
            screenState(currentScreen).scrollPosition = offset
        }
    }

    /**
     * Works like applyPageResult but for show rows: a failure only sets the error, and success
     * appends, de-duplicates by key and advances page and hasMore.
     */
    suspend fun applyShowPageResult(state: UiState, pageNumber: Int, request: suspend () -> Result<Page<ShowItem>>) {
        val itemUpdate = request()
        itemUpdate.exceptionOrNull()?.let { state.error.value = errorMessage(it); return }

        val page = itemUpdate.getOrThrow()
        state.shows.value = (state.shows.value + page.items).distinctBy { it.key() }
        state.page = pageNumber
        state.hasMore.value = page.hasMore
    }

    val currentScreen = backStack.map { it.last() }.stateIn(scope, SharingStarted.Eagerly, HomeScreen)
    val episodeMetadata = MutableStateFlow<Map<String, List<Song>>>(emptyMap())

    /**
     * mapLatest cancels an unfinished lookup when the query changes. Only the first page is
     * fetched, a blank query or a failure yields an empty list, and the upstream stays active for
     * 5 s after the last subscriber leaves.
     */
    val searchResults: StateFlow<List<ShowItem>> = searchQuery
        .mapLatest { q ->
            if (q.isBlank()) return@mapLatest emptyList()
            repository.searchShows(q, 1).map { it.items }.getOrElse { emptyList() }
        }
        .stateIn(scope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Keys of the followed shows. saveEpisode reads this to decide between follow and unfollow,
     * and the screen reducer receives it too.
     */
    val savedIds: StateFlow<Set<String>> = libraryRepository.followQuery
        .map { list -> list.map { show -> show.key() }.toSet() }.stateIn(scope, SharingStarted.Eagerly, emptySet())
    val shows: StateFlow<List<ShowItem>> = libraryRepository.followQuery
        .stateIn(scope, SharingStarted.Eagerly, emptyList())
    // play: the started episodes with where each stopped (Continue Listening).
    val continueEpisodes: StateFlow<List<Pair<EpisodeKey, Long>>> = libraryRepository.episodeQuery
        .stateIn(scope, SharingStarted.Eagerly, emptyList())
    /**
     * The started episodes without their stop positions.
     */
    val episodes: StateFlow<List<EpisodeKey>> = continueEpisodes.map { rows -> rows.map { it.first } }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())
    val downloadStates: StateFlow<Map<String, DownloadState>> = downloadManager.episodeFlow
        .stateIn(scope, SharingStarted.Eagerly, emptyMap())
    val library: StateFlow<List<EpisodeKey>> = combine(shows, episodes) { _, e ->
        // Followed shows carry no episodes of their own; the saved episodes are the library.
        e
    }.stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * Setting a new list of keys switches observation to those episodes. An empty list yields an
     * empty map without querying the library.
     */
    val loadRequests = MutableStateFlow<List<EpisodeKey>>(emptyList())
    val loadStates: StateFlow<Map<String, LoadState>> = loadRequests.flatMapLatest { keys ->
        if (keys.isEmpty()) flowOf(emptyMap())
        else libraryRepository.observeEpisodes(keys.map { it.key() })
    }.stateIn(scope, SharingStarted.Eagerly, emptyMap())

    /**
     * Only a change of this value makes homeScreen recompute; the value itself is ignored there.
     */
    val position = MutableStateFlow(0)

    /**
     * Each emission of the outer combine produces an inner flow, and flatMapLatest collects only
     * the newest one. A navigation or search change therefore drops the previous screen's flow.
     * Home and Following emit one fixed state, Continue follows the started episodes, and every
     * other screen follows its own paged state through PodcastShowReducer.
     */
    val homeScreen: StateFlow<FeedUiState> =
        combine(
            backStack,
            combine(library, shows, episodes, downloadStates, loadStates, ::Snapshot2),
            combine(searchQuery, filterQuery, selectedTab, searchResults, episodeMetadata, ::SearchSnapshot),
            savedIds,
            position,
        ) { stack, snapshot, search, saved, _ ->
            val screen = stack.last()
            // The home menu and the followed shows come from the library, not from a screen's pages.
            if (screen == HomeScreen) {
                // Built the same way as in selectRow, so a tapped index matches the row shown.
                val rows = menuItems(snapshot.shows.map { it.show }, startedShows(snapshot.episodes)).map { ItemUiState(it.id, it.title, it.subtitle, null) }
                return@combine flowOf(FeedUiState(screen, screen.title, rows, false, null, false))
            }
            if (screen == FollowingScreen) {
                return@combine flowOf(FeedUiState(screen, screen.title, snapshot.shows.map { showRow(it) }, false, null, false,
                    subtitle = "Follow a show from its page to see it here"))
            }
            if (screen == ContinueScreen) {
                return@combine continueEpisodes.map { rows -> FeedUiState(screen, screen.title,
                    rows.map { (item, at) -> episodeRow(item, null, snapshot, positionMs = at) }, false, null, false,
                    subtitle = "Episodes you started show here") }
            }
            // Only the transcript tab shows the matched snippet as an episode's subtitle.
            val transcripts = screen == SearchScreen && search.tab == ActionKind.Transcripts
            // getOrPut creates an empty state here if the screen or tab has none yet.
            val state = if (screen == SearchScreen) tabState(search.tab) else screenState(screen)
            // Rows are ordered as categories, then shows, then episodes. A category with a count
            // of 0 gets an empty subtitle.
            combine(state.shows, state.episodes, state.categories, state.loading, combine(state.error, state.hasMore, ::Pair)) { showList, episodeList, categories, loading, (error, hasMore) ->
                PodcastShowReducer(screen, saved).invoke(FeedUiState(
                    screen,
                    screen.title,
                    categories.map { ItemUiState(it.id, it.title, if (it.count > 0) "${it.count} shows" else "", null) } +
                        showList.map { showRow(it) } + episodeList.map { (item, _) -> episodeRow(item, if (transcripts) snippets[item.key()] else null, snapshot) },
                    loading,
                    error,
                    hasMore,
                    query = search.query,
                    searchTab = search.tab,
                    subtitle = if (screen == SearchScreen) "Search shows, episodes, and what was said in them"
                        else if (screen == LatestScreen) "Follow a show to see its new episodes here" else "",
                ), null)
            }
        }
            .flatMapLatest { it }
            .stateIn(scope, SharingStarted.WhileSubscribed(5000),
                FeedUiState(HomeScreen, "Home", emptyList(), false, null, false))

    /** The episode the player is on; null while it plays none. */
    val playingEpisode: StateFlow<EpisodeKey?> = playerController.state.map { it?.episode }.distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * The player's show id is looked up among the followed shows read at that moment. An
     * unfollowed show gives null, and a later follow is not picked up until the id changes.
     */
    val currentShow = playerController.state.map { it?.showId }.distinctUntilChanged().mapLatest { id ->
        if (id == null) return@mapLatest null
        shows.value.firstOrNull { it.key() == id }
    }.stateIn(scope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Follows the library row of the current show, so it becomes null if the show is unfollowed.
     */
    val showDetailScreen = currentShow.flatMapLatest { show ->
        if (show == null) flowOf(null)
        else libraryRepository.followQuery.map { list -> list.firstOrNull { it.key() == show.key() } }
    }.stateIn(scope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * While either pending flag is set, nowPlayingLabel is empty.
     */
    val hasPendingDownload = MutableStateFlow(false)
    val hasPendingPlay = MutableStateFlow(false)
    val speedIndex = MutableStateFlow(0)
    // The index only asks again (MenuActionReference kind 3 bumps it); the episode is the one the player is on.
    val progress = combine(currentShow, speedIndex, playingEpisode) { show, _, episode -> show to episode }.mapLatest { (show, episode) ->
        if (show == null || episode == null) return@mapLatest null
        repository.nowPlaying(show, episode)
    }.stateIn(scope, SharingStarted.WhileSubscribed(5000), null)
    val nowPlayingLabel: StateFlow<String> = combine(hasPendingDownload, hasPendingPlay, progress) { pendingDownload, pendingPlay, snapshot ->
        if (snapshot == null || pendingDownload || pendingPlay) "" else snapshot.title
    }.stateIn(scope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * The play state is combined only so that a play or pause refreshes the row; its value is not
     * used.
     */
    val nowPlayingDetails: StateFlow<ItemUiState?> = combine(
        progress, playerController.state.map { it?.isPlaying }.distinctUntilChanged(), currentShow
    ) { snapshot, _, show ->
        if (snapshot == null || show == null) null else showRow(show)
    }.stateIn(scope, SharingStarted.WhileSubscribed(5000), null)
    val nowPlayingProgress = progress.map { it?.fraction }.stateIn(scope, SharingStarted.WhileSubscribed(5000), null)

    // nowplay: Now Playing's controls while an episode plays (the held NowPlayingContent's PodcastControls): the
    // held MenuActionReference's kinds 1 (speed), 4 and 5 (skips), 6 and 7 (play, pause), and the transcript.
    /** Kind 1: the first of [PLAYBACK_SPEEDS] above the current speed (0.01 over, for float rounding), wrapping to the first. */
    fun onSpeed() {
        // Example: at speed 1.0 the first value above 1.01 is 1.2. At 2.0 nothing is higher, so it
        // wraps to 0.8.
        val next = PLAYBACK_SPEEDS.firstOrNull { it > playerController.nowPlayingFlow.value.speed + 0.01f } ?: PLAYBACK_SPEEDS.first()
        playerController.controller?.setPlaybackSpeed(next.coerceIn(0.5f, 2f))
    }

    /** Kinds 4 and 5: 15 s back, 30 s on. */
    fun onSkipBack() = seekBy(-15_000L)

    fun onSkipForward() = seekBy(30_000L)

    /**
     * Clamped at 0 only: a 15 s skip back from 10 s seeks to 0.
     */
    private fun seekBy(ms: Long) {
        playerController.controller?.run { seekTo((currentPosition + ms).coerceAtLeast(0L)) }
    }

    /** Kind 6: plays on, binding to the playback session first. */
    fun onPlay() {
        // connect comes first so that controller may exist by the time it is read.
        playerController.connect()
        playerController.controller?.run { if (isConnected && !isPlaying) play() }
    }

    /** Kind 7: pauses while playback is asked for; otherwise back to the start. */
    fun onPause() {
        playerController.connect()
        playerController.controller?.run { if (isConnected && playWhenReady) pause() else seekTo(0L) }
    }

    /** The last transcript read: the episode's key, then its text (null when the plugin has none) or failure; no result while it loads. */
    private val transcriptRead = MutableStateFlow<Pair<String, Result<String?>?>?>(null)

    /** Reads the playing episode's transcript (again after a failure) through the podcasts plugin. */
    fun onTranscriptOpened() {
        // Does nothing when no episode plays. The loading marker is set before the read, so the
        // status shows loading at once.
        val episode = playingEpisode.value ?: return
        transcriptRead.value = episode.key to null
        scope.launch { transcriptRead.value = episode.key to repository.readTranscript(episode) }
    }

    /**
     * The controls of the episode playing (null while none plays); next and previous step through the queued
     * episodes. A transcript with LRC time tags is [PodcastControls.transcriptLrc], any other its plain text.
     */
    val controls: StateFlow<PodcastControls?> =
        combine(playingEpisode, playerController.nowPlayingFlow, transcriptRead, downloadStates) { episode, now, read, downloads ->
            episode ?: return@combine null
            val result = read?.takeIf { it.first == episode.key }?.second
            val text = result?.getOrNull()
            // TranscriptStateLambda's status line (its mode 1); empty once there is a transcript, or before it is opened.
            val status = when {
                // Opened for this episode but no result yet.
                read?.first == episode.key && result == null -> "Loading transcript\u2026"
                result?.isFailure == true -> "Couldn't load the transcript. Open it again to retry."
                // A successful read with null or blank text.
                result != null && text.isNullOrBlank() -> "No transcript for this episode"
                else -> ""
            }
            PodcastControls(
                downloads[episode.key], { scope.launch { downloadManager.enqueueDownload(episode) } }, now.speed, ::onSpeed,
                text?.takeIf(::hasTimeTag), text?.takeUnless(::hasTimeTag), status, ::onTranscriptOpened, ::onSkipBack, ::onSkipForward,
                { playerController.controller?.seekToNext() }, { playerController.controller?.seekToPrevious() },
            )
        }.stateIn(scope, SharingStarted.WhileSubscribed(5000), null)

    // media: what the podcasts page calls besides (search, tabs, the follow toggle and a row's tap).
    /** The matched text of each transcript search result, by episode key. */
    val snippets = HashMap<String, String>()

    /** The show of each started episode: the home menu's "Continue Listening" count. */
    fun startedShows(started: List<EpisodeKey>): List<PodcastShow> = started.map { PodcastShow(it.info.showId, it.info.showTitle) }

    /** Downloads the episode of row [index] of the open screen (PodcastDownloadManager); false when the row is no episode. */
    fun download(index: Int): Boolean {
        val to = backStack.value.last()
        val list = when {
            to == ContinueScreen -> episodes.value
            to == SearchScreen -> tabState(selectedTab.value).episodes.value.map { it.first }
            else -> screenState(to).episodes.value.map { it.first }
        }
        val episode = list.getOrNull(index) ?: return false
        scope.launch { downloadManager.enqueueDownload(episode) }
        return true
    }

    /** A new search: every tab pages again from the first page of [query]. */
    fun submitSearch(query: String) {
        tabStates.values.forEach { it.job?.cancel() }
        tabStates.clear()
        filterQuery.value = query.trim()
        loadSearchResults()
    }

    /**
     * Loads only a tab that has no pages yet; a tab with pages keeps them.
     */
    fun selectTab(tab: ActionKind) {
        selectedTab.value = tab
        if (tabState(tab).page == 0) loadSearchResults()
    }

    /** Follows [item], or unfollows it when it is followed (TaskLambda2 kind 4). */
    fun toggleFollow(item: ShowItem) {
        scope.launch { saveEpisode(item) }
    }

    /**
     * A followed show has its follow row deleted by key. Any other show is upserted as a follow
     * entity stamped with the current time in milliseconds.
     */
    suspend fun saveEpisode(item: ShowItem) {
        val saved = item.key() in savedIds.value
        libraryRepository.let { repo ->
            val dao = repo.database
            if (saved) {
                ContextResolver.runOnDatabase(dao.client, false, true, FollowDelete(item.key()))
            } else {
                val entity = PodcastFollowEntity(
                    item.key(), item.pluginId, item.show.id, item.show.title,
                    item.show.author, item.show.artworkUrl, item.show.feedUrl, System.currentTimeMillis()
                )
                ContextResolver.runOnDatabase(dao.client, false, true) { dao.secondaryCache.upsert(it, entity) }
            }
        }
    }

    /**
     * The tap on row [index] of the open screen (DispatchLambda4's list tap): a home row opens its
     * screen, a show opens its page, an episode plays from there; true when playback started.
     */
    fun selectRow(index: Int): Boolean {
        val to = backStack.value.last()
        val tab = selectedTab.value
        when {
            to == HomeScreen -> {
                // An out-of-range index returns false, and a row id not listed below opens
                // nothing.
                val row = menuItems(shows.value.map { it.show }, startedShows(episodes.value)).getOrNull(index) ?: return false
                when (row.id) {
                    "search" -> pushScreen(SearchScreen)
                    "following" -> pushScreen(FollowingScreen)
                    "trending" -> pushScreen(TrendingScreen)
                    "latest" -> pushScreen(LatestScreen)
                    "categories" -> pushScreen(CategoriesScreen)
                    "continue" -> pushScreen(ContinueScreen)
                }
            }
            // A category opens its own Category screen, which pages popular shows.
            to == CategoriesScreen -> screenState(to).categories.value.getOrNull(index)?.let { pushScreen(Category(it.id, it.title)) }
            to is Category -> screenState(to).shows.value.getOrNull(index)?.let { pushScreen(ReadyAction(it)) }
            // Returns whether playFromIndex accepted the index.
            to == ContinueScreen -> return playFromIndex(index, ArrayList(episodes.value))
            to == FollowingScreen -> shows.value.getOrNull(index)?.let { pushScreen(ReadyAction(it)) }
            // Trending and the Shows search tab list shows, so a tap opens the show's page.
            to == TrendingScreen || (to == SearchScreen && tab == ActionKind.Shows) ->
                (if (to == SearchScreen) tabState(tab) else screenState(to)).shows.value.getOrNull(index)?.let { pushScreen(ReadyAction(it)) }
            else -> {
                // Every remaining screen, and the Episodes or Transcripts tab, lists episodes, so
                // a tap plays from that row.
                val state = if (to == SearchScreen) tabState(tab) else screenState(to)
                return playFromIndex(index, ArrayList(state.episodes.value.map { it.first }))
            }
        }
        // Navigation taps return false because nothing started playing.
        return false
    }

    /**
     * Builds a list row for an episode from its info plus the library metadata and download state
     * in snapshot. A non-null subtitle replaces the built line and keeps details; showShowInfo
     * false hides the artwork and show title.
     */
    fun episodeRow(
        item: EpisodeKey,
        subtitle: String?,
        snapshot: Snapshot2,
        showShowInfo: Boolean = true,
        positionMs: Long? = null,
        details: List<Any> = emptyList(),
    ): ItemUiState {
        val episode = item.info
        val playback = snapshot.metadata[item.key()]
        val download = snapshot.downloads[item.key()]
        // The episode's own duration in seconds wins; otherwise the library's duration is used,
        // but only when positive.
        val durationMs = episode.durationSec?.let { it * 1000L }
            ?: playback?.durationMs?.takeIf { it > 0L }
        // An explicit position (from Continue) wins over the stored one; with neither, the episode
        // counts as unplayed.
        val playedMs = positionMs ?: playback?.positionMs ?: 0L
        // Badges are checked in order: progress, queued, saved, played. A progress fraction of
        // 0.423 shows "42%". Since && binds tighter than ||, a finished download shows "Saved"
        // even without metadata.
        val badge = when {
            download is DownloadProgress -> "${(download.fraction * 100f).toInt()}%"
            download is DownloadQueued -> "Queued"
            playback != null && playback.downloaded || download is DownloadDone -> "Saved"
            playback != null && playback.finished -> "Played"
            else -> null
        }
        val showTitle = if (showShowInfo && subtitle == null) episode.showTitle.takeUnless { it.isBlank() } else null
        val dateText = episode.publishedAtMs?.let { publishedAt ->
            val days = (System.currentTimeMillis() - publishedAt) / 86400000L
            when {
                days < 1L -> "Today"
                days < 2L -> "Yesterday"
                days < 7L -> "${days}d ago"
                else -> SimpleDateFormat(if (days < 300L) "MMM d" else "MMM d, yyyy", Locale.getDefault()).format(Date(publishedAt))
            }
        }
        val timeText = when {
            // Remaining time is shown only for a started, unfinished episode with a known
            // duration. Example: 3,600,000 ms minus 900,000 played leaves 2,700,000, shown as "45
            // min left".
            durationMs != null && playedMs > 0L && (playback == null || !playback.finished) -> formatDuration(durationMs - playedMs) + " left"
            durationMs != null -> formatDuration(durationMs)
            else -> null
        }
        val parts = listOfNotNull(showTitle, dateText, timeText)
        return ItemUiState(
            item.key(),
            episode.title,
            subtitle ?: parts.joinToString(" \u00b7 "),
            if (showShowInfo) episode.artworkUrl else null,
            badge,
            if (durationMs != null && playedMs > 0L && (playback == null || !playback.finished)) {
                (playedMs.toFloat() / durationMs).coerceIn(0f, 1f)
            } else null,
            if (subtitle != null) details else emptyList(),
            false,
        )
    }

    companion object {
        /**
         * Must stay in ascending order, because onSpeed takes the first value above the current
         * speed.
         */
        val PLAYBACK_SPEEDS = listOf(0.8f, 1.0f, 1.2f, 1.5f, 1.8f, 2.0f)

        /**
         * Whole minutes, truncated, with at least 1. Example: 5,430,000 ms is 90 minutes, giving
         * "1h 30m"; 30,000 ms or a negative value gives "1 min".
         */
        fun formatDuration(millis: Long): String {
            val minutes = (millis / 60000).coerceAtLeast(1)
            return if (minutes >= 60) {
                val hrs = minutes / 60
                val mins = minutes % 60
                "${hrs}h ${mins}m"
            } else {
                "$minutes min"
            }
        }

        /**
         * A blank author with no categories leaves an empty subtitle.
         */
        fun showRow(item: ShowItem): ItemUiState {
            val show = item.show
            var author = show.author
            // Fall back to the first category when the show has no author
            if (author.isBlank()) {
                author = show.categories.firstOrNull()?.replaceFirstChar { it.titlecase() } ?: ""
            }
            return ItemUiState(item.key(), show.title, author, show.artworkUrl)
        }
    }
}
