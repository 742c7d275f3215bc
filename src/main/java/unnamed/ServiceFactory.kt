/*
 * Builds the objects of a dependency graph one slot at a time. The (kind, index) pair fixed at
 * construction picks a branch in a two-level when, and that branch fetches its inputs from the
 * component's providers before it calls a constructor, a factory function or an AppModule method.
 * Kind 0 yields repositories, native engines, a Room database, a coroutine scope and
 * AssistedProvider wrappers, while any other kind yields view models that take those objects as
 * inputs. Whether a dependency is shared or rebuilt is decided by the component's providers, since
 * this class reaches them only through get(). An index outside a branch's range ends in
 * AssertionError.
 */
package unnamed

import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAnalyzer
import com.garmetix.engine.NativeAudioEngine
import com.garmetix.engine.NativeStemSplitter

import androidx.room.Room
import com.google.common.collect.ImmutableSet
import dagger.internal.Preconditions
import dagger.internal.Provider
import java.util.Arrays

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import unnamed.PodcastFactories as AppModule
import unnamed.ArtStore as DeviceInfo
import unnamed.ShowRegistry as PodcastIndex
import unnamed.SessionStore as SleepTimer
import unnamed.AppContext as QueueRepository
import unnamed.ConditionMapper as MediaSessionHelper
import unnamed.EventLog as MediaButtonHandler
import unnamed.KokoroEngine as RadioCatalog
import unnamed.BreakProviders as ug5
import unnamed.PlayerHolder as PlaybackPreferences
import unnamed.Controller as EnrichmentController
import unnamed.TransitionPlanner as LoudnessProfile
import unnamed.TimingModel as LoudnessProcessor
import unnamed.PlaybackEngine as EngineBridge
import unnamed.TrackImporter as LibraryImporter
import unnamed.PodcastDownloadManager as FeedSyncer
import unnamed.EpisodeRepository as FeedRepository
import unnamed.FavoritesRepository as PodcastRepository
import unnamed.PodcastRepository as FeedPluginBridge
import unnamed.PlaylistStore as UserPreferences
import unnamed.NetworkPolicyGate as MetadataClient
import unnamed.ItemLoader as MetadataFetcher
import unnamed.YtDlpDownloader as MediaDownloader
import unnamed.AudioDownloader as YouTubeRadio
import unnamed.UnpluggedPlayer as RadioBreakPlayer
import unnamed.AudioPlayer as PlayerController
import unnamed.PlaybackController as AudioPipeline
import unnamed.StemSplitManager as StemSeparator
import unnamed.MatchCache as YouTubeSearch
import unnamed.LinkSessionManager as LocalStore
import unnamed.ChatViewModel as CacheViewModel
import unnamed.YoutubeRadioViewModel as YouTubeRadioViewModel
import unnamed.BreakRepository as PluginRadioBreakSource
import unnamed.MediaStorePublisher as NetworkMonitor
import unnamed.TickEmitter as RequestThrottle
import unnamed.PlaybackConfig as Equalizer
import unnamed.ModelDownloader2 as ModelDownloader
import unnamed.ProfileRepository as WeatherStore
import unnamed.LinkImportViewModel as LinkImporter
import unnamed.DriveBackupManager as SourceAggregator
import unnamed.EpisodePlayerViewModel as FeedViewModel
import unnamed.AudioSlotPlayer as TimeStretcher
import androidx.core.app.NotificationManagerCompat as NotificationHelper
import unnamed.AudioTrackQuery as MediaScanner
import unnamed.RecordingExclusions as FavoritesStore

/**
 * Builds the object for one fixed (kind, index) slot chosen at construction. Kind 0 covers
 * bindings 0 to 86 and any other kind covers view models 0 to 5. Each get() call runs the
 * constructor or provider call again, so it returns a fresh object from that step rather than a
 * stored one.
 */
class ServiceFactory(
    @JvmField val component: DatabaseComponent,
    index: Int,
    @JvmField val kind: Byte,
) : Provider<Any> {
    /**
     * The constructor's Int is narrowed to a Byte, which keeps 0 to 127 unchanged. Every index
     * used below is at most 86, so it survives the narrowing. An Int of 200 would become -56, miss
     * every case and throw AssertionError.
     */
    @JvmField
    val index: Byte = index.toByte()

    // Each (kind, index) pair selects the binding to construct.
    override fun get(): Any {
        // These locals shadow the properties, so each branch below reads one fixed copy of kind,
        // index and component for the whole call.
        val kind = kind
        val index = index
        val component = component
        // Only 0 selects the binding table. Every other byte value, negative ones included, falls
        // through to the view-model table.
        when (kind.toInt()) {
            0 -> return when (index.toInt()) {
                // Slot 0 passes this factory itself to DelegatingFactory, so the wrapper holds a
                // reference to this provider.
                0 -> DelegatingFactory(this)
                // ImmutableSet.of keeps insertion order and drops equal elements, so the
                // aggregator sees the LocalStoreSource before the remote source unless the two
                // compare equal.
                1 -> SourceAggregator(
                    component.dependencyProvider.a,
                    ImmutableSet.of(LocalStoreSource(component.localStoreProvider.get()), component.remoteSourceProvider.get()),
                )
                2 -> LocalStore(component.dependencyProvider.a)
                3 -> {
                    val context = component.dependencyProvider.a
                    // checkNotNullFromProvides throws NullPointerException when the DAO is null,
                    // so a missing DAO fails here and not later inside the repository. The same
                    // check guards each DAO and dispatcher below.
                    val podcastDao = component.databaseProvider.get().podcastDao()
                    Preconditions.checkNotNullFromProvides(podcastDao)
                    // Kotlin evaluates arguments left to right, so secondaryDao(),
                    // AppModule.provideDao, the settings provider and the user-preferences
                    // provider run in that order, after the podcast DAO check.
                    // databaseProvider.get() is called a second time here for provideDao.
                    PodcastRepository(context, podcastDao, component.secondaryDao(), AppModule.provideDao(component.databaseProvider.get()), component.settingsRepositoryProvider.get(), component.userPreferencesProvider.get())
                }
                4 -> {
                    val builder = Room.databaseBuilder(component.dependencyProvider.a, DylaDatabase::class.java, "dyla.db")
                    // Arrays.copyOf with length 6 takes the first six entries of
                    // DatabaseMigrations.ALL. If ALL held eight migrations, only the first six
                    // would be registered with the builder.
                    builder.addMigrations(*Arrays.copyOf(DatabaseMigrations.ALL, 6))
                    // The database built here is returned as the slot's value. Other slots reach a
                    // database only through component.databaseProvider, not by calling this branch
                    // directly.
                    builder.build()
                }
                5 -> SettingsRepository(component.dependencyProvider.a)
                6 -> UserPreferences(component.dependencyProvider.a)
                // Each AssistedProvider slot wraps this factory with its own number. Slots 45, 7,
                // 8, 11, 34, 36, 37, 39 and 40 use 0 through 8 in that order, so no two slots
                // share a number.
                7 -> AssistedProvider(this, 1)
                8 -> AssistedProvider(this, 2)
                // AnalysisRepository is the only consumer in this table that takes both
                // primaryDao() and the native analyzer. Its dispatcher comes from
                // IoDispatchers.io() on every call.
                9 -> AnalysisRepository(component.dependencyProvider.a, component.primaryDao(), component.nativeAnalyzerProvider.get(), IoDispatchers.io())
                10 -> NativeAnalyzer()
                11 -> AssistedProvider(this, 3)
                12 -> {
                    val module = component.dependencyProvider
                    val context = module.a
                    // The plugin manager gets a set of three services built through AppModule. The
                    // download service is created first, then the library-import service, then the
                    // podcast-feeds service, matching the order of the arguments.
                    PluginManager(
                        context,
                        ImmutableSet.of(
                            AppModule.provideMediaDownloadsService(context, component.mediaDownloaderProvider.get()),
                            AppModule.provideLibraryImportService(module.a, component.libraryImporterProvider.get(), component.podcastIndexProvider.get()),
                            AppModule.providePodcastFeedsService(component.podcastFeedCacheProvider.get()),
                        ),
                    )
                }
                13 -> MediaDownloader(component.dependencyProvider.a)
                // LibraryImporter needs the enrichment controller, so resolving this slot also
                // resolves everything the controller branch below pulls in, through whatever the
                // enrichment provider does.
                14 -> LibraryImporter(component.dependencyProvider.a, component.secondaryDao(), component.tagWriterProvider.get(), component.audioAnalyzerProvider.get(), component.enrichmentControllerProvider.get())
                15 -> TagWriter(component.dependencyProvider.a)
                16 -> AudioAnalyzer(component.dependencyProvider.a)
                17 -> {
                    // The enrichment settings and metadata client are fetched before the playlist
                    // DAO check. If the DAO is null, those two have already been built when the
                    // NullPointerException is thrown.
                    val enrichmentSettings = component.enrichmentSettingsProvider.get()
                    val metadataClient = component.metadataClientProvider.get()
                    val playlistDao = component.databaseProvider.get().playlistDao()
                    Preconditions.checkNotNullFromProvides(playlistDao)
                    // Thirteen inputs are resolved in argument order. The audio analyzer and
                    // everything after it are fetched only after secondaryDao() returns.
                    EnrichmentController(enrichmentSettings, metadataClient, playlistDao, component.secondaryDao(), component.audioAnalyzerProvider.get(), component.connectivityProbeProvider.get(), component.itemCacheProvider.get(), component.artworkLookupProvider.get(), component.artistLookupProvider.get(), component.itemStoreProvider.get(), component.deviceInfoProvider.get(), component.episodeEnricherProvider.get(), component.requestThrottleProvider.get())
                }
                18 -> EnrichmentSettings(component.dependencyProvider.a)
                19 -> MetadataClient(component.dependencyProvider.a, component.enrichmentSettingsProvider.get())
                20 -> ConnectivityProbe()
                // ItemCache, ArtworkLookup, ArtistLookup and ItemStore each take only the metadata
                // fetcher. Each of them resolves metadataFetcherProvider on its own.
                21 -> ItemCache(component.metadataFetcherProvider.get())
                22 -> MetadataFetcher(component.dependencyProvider.a, component.metadataClientProvider.get())
                23 -> ArtworkLookup(component.metadataFetcherProvider.get())
                24 -> ArtistLookup(component.metadataFetcherProvider.get())
                25 -> ItemStore(component.metadataFetcherProvider.get())
                26 -> DeviceInfo(component.dependencyProvider.a)
                27 -> {
                    val enrichmentSettings = component.enrichmentSettingsProvider.get()
                    val tagWriter = component.tagWriterProvider.get()
                    val networkMonitor = component.networkMonitorProvider.get()
                    val playlistDao = component.databaseProvider.get().playlistDao()
                    Preconditions.checkNotNullFromProvides(playlistDao)
                    // EpisodeEnricher shares its settings, playlist DAO, secondary DAO, device
                    // info and request throttle inputs with EnrichmentController above, but it
                    // takes the tag writer and network monitor in place of the lookup helpers.
                    EpisodeEnricher(enrichmentSettings, tagWriter, networkMonitor, playlistDao, component.secondaryDao(), component.deviceInfoProvider.get(), component.requestThrottleProvider.get())
                }
                28 -> NetworkMonitor(component.dependencyProvider.a)
                29 -> RequestThrottle()
                30 -> {
                    val podcastDao = component.databaseProvider.get().podcastDao()
                    Preconditions.checkNotNullFromProvides(podcastDao)
                    PodcastIndex(podcastDao)
                }
                // The feed cache and the audio downloader in slot 44 are both built by AppModule
                // from the context and the network client provider.
                31 -> AppModule.providePodcastFeedCache(component.dependencyProvider.a, component.networkClientProvider.get())
                32 -> AppModule.createDefaultConfig()
                33 -> LinkImporter(component.dependencyProvider.a, component.pluginManagerProvider.get())
                34 -> AssistedProvider(this, 4)
                35 -> EnrichmentScheduler(component.dependencyProvider.a, component.enrichmentSettingsProvider.get(), component.metadataFetcherProvider.get(), component.enrichmentControllerProvider.get())
                36 -> AssistedProvider(this, 5)
                37 -> AssistedProvider(this, 6)
                38 -> ModelDownloader(component.dependencyProvider.a)
                39 -> AssistedProvider(this, 7)
                40 -> AssistedProvider(this, 8)
                // FeedSyncer takes eight inputs, and its tag writer and audio analyzer come from
                // the same providers that LibraryImporter uses.
                41 -> FeedSyncer(component.dependencyProvider.a, component.feedRepositoryProvider.get(), component.feedFetcherProvider.get(), component.secondaryDao(), component.podcastIndexProvider.get(), component.tagWriterProvider.get(), component.audioAnalyzerProvider.get(), component.networkClientProvider.get())
                // FeedRepository gets its first DAO through AppModule.provideDao rather than a DAO
                // accessor with a null check, unlike slots 3 and 30.
                42 -> FeedRepository(AppModule.provideDao(component.databaseProvider.get()), component.secondaryDao(), component.feedPluginBridgeProvider.get())
                43 -> FeedPluginBridge(component.pluginManagerProvider.get())
                44 -> AppModule.provideAudioDownloader(component.dependencyProvider.a, component.networkClientProvider.get())
                45 -> AssistedProvider(this, 0)
                // Slot 46 constructs the same type from the same context as slot 5. The two slots
                // remain separate entries with separate indices.
                46 -> SettingsRepository(component.dependencyProvider.a)
                47 -> AnalysisScheduler(component.dependencyProvider.a, component.primaryDao())
                48 -> AudioDeviceMonitor(component.dependencyProvider.a)
                49 -> {
                    // Dispatchers.Default is a shared dispatcher object. Only the job attached
                    // below differs between calls.
                    val dispatcher = Dispatchers.Default
                    Preconditions.checkNotNullFromProvides(dispatcher)
                    // With a SupervisorJob, a failing child coroutine does not cancel the scope or
                    // its other children. Each call creates a new job, so cancelling one returned
                    // scope leaves the scopes from other calls running.
                    val scope = CoroutineScope(SupervisorJob().plus(dispatcher))
                    Preconditions.checkNotNullFromProvides(scope)
                    scope
                }
                50 -> YouTubeResolver(component.mediaDownloaderProvider.get())
                51 -> HistoryRepository(component.secondaryDao())
                52 -> TrackIndex(component.mediaScannerProvider.get(), component.audioAnalyzerProvider.get(), component.secondaryDao(), component.favoritesStoreProvider.get(), IoDispatchers.io())
                53 -> MediaScanner(component.dependencyProvider.a)
                54 -> FavoritesStore(component.dependencyProvider.a)
                55 -> NotificationHelper.from(component.dependencyProvider.a)
                56 -> PlaybackPreferences(component.dependencyProvider.a)
                // PlayerController takes ten inputs resolved in argument order. The application
                // scope provider is fetched last.
                57 -> PlayerController(component.audioPipelineProvider.get(), component.queueRepositoryProvider.get(), component.sleepTimerProvider.get(), component.mediaSessionHelperProvider.get(), component.mediaButtonHandlerProvider.get(), component.offlineRadioHostProvider.get(), component.stemSeparatorProvider.get(), component.radioBreakPlayerProvider.get(), component.radioBreakCoordinatorProvider.get(), component.applicationScopeProvider.get())
                58 -> {
                    // The five engine-side inputs are fetched into locals first, which fixes their
                    // resolution order before the dispatcher check and the AudioPipeline
                    // constructor run.
                    val engineBridge = component.engineBridgeProvider.get()
                    val timeStretcher = component.timeStretcherProvider.get()
                    val loudnessProfile = component.loudnessProfileProvider.get()
                    val loudnessProcessor = component.loudnessProcessorProvider.get()
                    val equalizer = component.equalizerProvider.get()
                    val dispatcher = Dispatchers.Default
                    Preconditions.checkNotNullFromProvides(dispatcher)
                    // The pipeline gets Dispatchers.Default directly instead of a scope, unlike
                    // the consumers of applicationScopeProvider.
                    AudioPipeline(engineBridge, timeStretcher, loudnessProfile, loudnessProcessor, equalizer, dispatcher)
                }
                // EngineBridge, TimeStretcher, OfflineRadioHost, StemSeparator, RadioBreakPlayer
                // and ControlStateStore each take their native audio engine from
                // nativeAudioEngineProvider.
                59 -> EngineBridge(component.nativeAudioEngineProvider.get())
                60 -> NativeAudioEngine()
                61 -> TimeStretcher(component.nativeAudioEngineProvider.get())
                62 -> {
                    // require throws IllegalArgumentException when its condition is false. Each
                    // condition here tests a fixed literal.
                    require(0.06f.isFinite())
                    require(0.12f.isFinite())
                    require((-14.0f).isFinite() && 9.0f.isFinite())
                    require(0.5f.isFinite())
                    // Every listed value must be finite and strictly greater than zero. The loop
                    // checks them in list order and stops at the first failure.
                    val values = listOf(4.0, 20.0, 32.0, 1.2, 0.8, 5.0, 3.0, 8.0, 0.4)
                    for (value in values) {
                        require(value.isFinite() && value > 0.0)
                    }
                    // LoudnessProfile is built with no arguments, so none of the checked values is
                    // passed to it.
                    LoudnessProfile()
                }
                // LoudnessProcessor gets its profile from loudnessProfileProvider, not from a
                // LoudnessProfile built inside this branch.
                63 -> LoudnessProcessor(component.loudnessProfileProvider.get())
                64 -> Equalizer()
                65 -> QueueRepository(component.primaryDao(), IoDispatchers.io())
                66 -> SleepTimer(component.deviceInfoProvider.get(), component.applicationScopeProvider.get())
                67 -> MediaSessionHelper(component.dependencyProvider.a, component.applicationScopeProvider.get(), IoDispatchers.io())
                68 -> MediaButtonHandler(component.mediaSessionHelperProvider.get())
                69 -> OfflineRadioHost(component.dependencyProvider.a, component.nativeAudioEngineProvider.get(), component.radioCatalogProvider.get(), component.voiceSynthesizerProvider.get(), component.voiceDownloadManagerProvider.get())
                70 -> RadioCatalog(component.dependencyProvider.a)
                71 -> VoiceSynthesizer(component.dependencyProvider.a)
                72 -> VoiceDownloadManager(component.dependencyProvider.a, component.modelDownloaderProvider.get())
                // The stem separator takes the native engine, the native splitter and the time
                // stretcher, and it uses IoDispatchers.io() for its dispatcher.
                73 -> StemSeparator(component.nativeAudioEngineProvider.get(), component.nativeStemSplitterProvider.get(), component.timeStretcherProvider.get(), IoDispatchers.io())
                74 -> NativeStemSplitter()
                // RadioBreakPlayer and YouTubeRadio in slot 76 both take the library importer, the
                // secondary DAO and the application scope, so they pull in the importer's own
                // inputs as well.
                75 -> RadioBreakPlayer(component.dependencyProvider.a, component.nativeAudioEngineProvider.get(), component.modelDownloaderProvider.get(), component.youTubeRadioProvider.get(), component.libraryImporterProvider.get(), component.secondaryDao(), component.applicationScopeProvider.get(), IoDispatchers.io())
                76 -> YouTubeRadio(component.dependencyProvider.a, component.youTubeResolverProvider.get(), component.mediaDownloaderProvider.get(), component.libraryImporterProvider.get(), component.secondaryDao(), component.applicationScopeProvider.get())
                // The break source is wrapped in ug5 before it reaches RadioBreakCoordinator, so
                // the coordinator never receives the provider's value unwrapped.
                77 -> RadioBreakCoordinator(component.offlineRadioHostProvider.get(), ug5(component.radioBreakSourceProvider.get()), component.applicationScopeProvider.get())
                78 -> PluginRadioBreakSource(component.pluginManagerProvider.get())
                // ControlStateStore combines the native engine, the control settings, the
                // application scope and IoDispatchers.io().
                79 -> ControlStateStore(component.nativeAudioEngineProvider.get(), component.controlSettingsProvider.get(), component.applicationScopeProvider.get(), IoDispatchers.io())
                80 -> ControlSettings(component.dependencyProvider.a)
                81 -> MediaLibraryCache(component.dependencyProvider.a)
                82 -> WeatherStore(component.dependencyProvider.a)
                83 -> PlaybackStatePublisher(component.dependencyProvider.a, component.playbackStateRepositoryProvider.get())
                84 -> PlaybackStateRepository(component.dependencyProvider.a)
                85 -> YouTubeSearch(component.dependencyProvider.a, component.youTubeResolverProvider.get())
                // Index 87 or above, or any negative index, reaches the else branch and throws an
                // AssertionError whose message is the index, for example "87".
                86 -> ChannelGate(component.dependencyProvider.a)
                else -> throw AssertionError(index.toInt())
            }
            else -> {
                // The dependency module is read once here and shared by every view-model branch
                // that needs the context.
                val module = component.dependencyProvider
                return when (index.toInt()) {
                    // Each view model is built only from providers and the context. No view model
                    // takes another view model as an input.
                    0 -> SourcesViewModel(component.sourceAggregatorProvider.get())
                    1 -> CacheViewModel(component.localStoreProvider.get(), component.youTubeResolverProvider.get(), module.a)
                    2 -> {
                        val context = module.a
                        // Twenty-seven providers are resolved into locals before construction,
                        // which fixes the order in which their objects are built, from history
                        // repository down to playback state publisher.
                        val historyRepository = component.historyRepositoryProvider.get()
                        val podcastIndex = component.podcastIndexProvider.get()
                        val trackIndex = component.trackIndexProvider.get()
                        val notificationHelper = component.notificationHelperProvider.get()
                        val playbackPreferences = component.playbackPreferencesProvider.get()
                        val playerController = component.playerControllerProvider.get()
                        val localStore = component.localStoreProvider.get()
                        val youTubeResolver = component.youTubeResolverProvider.get()
                        val analysisScheduler = component.analysisSchedulerProvider.get()
                        val stemSeparator = component.stemSeparatorProvider.get()
                        val radioBreakPlayer = component.radioBreakPlayerProvider.get()
                        val youTubeRadio = component.youTubeRadioProvider.get()
                        val controlStateStore = component.controlStateStoreProvider.get()
                        val mediaSessionHelper = component.mediaSessionHelperProvider.get()
                        val offlineRadioHost = component.offlineRadioHostProvider.get()
                        val voiceDownloadManager = component.voiceDownloadManagerProvider.get()
                        val pluginManager = component.pluginManagerProvider.get()
                        val settingsRepository = component.settingsRepositoryProvider.get()
                        val mediaLibraryCache = component.mediaLibraryCacheProvider.get()
                        val deviceInfo = component.deviceInfoProvider.get()
                        val requestThrottle = component.requestThrottleProvider.get()
                        val enrichmentSettings = component.enrichmentSettingsProvider.get()
                        val enrichmentController = component.enrichmentControllerProvider.get()
                        val enrichmentScheduler = component.enrichmentSchedulerProvider.get()
                        val weatherStore = component.weatherStoreProvider.get()
                        val favoritesStore = component.favoritesStoreProvider.get()
                        val linkImporter = component.linkImporterProvider.get()
                        val playbackStatePublisher = component.playbackStatePublisherProvider.get()
                        // The dispatcher is checked after all the locals are resolved. If it were
                        // null, every dependency above would already have been built.
                        val dispatcher = Dispatchers.Default
                        Preconditions.checkNotNullFromProvides(dispatcher)
                        // updatesProvider is the only input resolved inline, so it is fetched
                        // last, after the dispatcher check and after all twenty-seven locals.
                        MainViewModel(context, historyRepository, podcastIndex, trackIndex, notificationHelper, playbackPreferences, playerController, localStore, youTubeResolver, analysisScheduler, stemSeparator, radioBreakPlayer, youTubeRadio, controlStateStore, mediaSessionHelper, offlineRadioHost, voiceDownloadManager, pluginManager, settingsRepository, mediaLibraryCache, deviceInfo, requestThrottle, enrichmentSettings, enrichmentController, enrichmentScheduler, weatherStore, favoritesStore, linkImporter, playbackStatePublisher, dispatcher, component.updatesProvider.get())
                    }
                    // The feed view model takes the plugin bridge, the feed repository, the feed
                    // syncer and the playback preferences, resolved in that order.
                    3 -> FeedViewModel(component.feedPluginBridgeProvider.get(), component.feedRepositoryProvider.get(), component.feedSyncerProvider.get(), component.playbackPreferencesProvider.get())
                    4 -> DisplaySettingsViewModel(component.displaySettingsProvider.get())
                    // Unlike slot 1, this view model takes the context as its last argument after
                    // three provider values.
                    5 -> YouTubeRadioViewModel(component.youTubeResolverProvider.get(), component.playbackPreferencesProvider.get(), component.userPreferencesProvider.get(), module.a)
                    else -> throw AssertionError(index.toInt())
                }
            }
        }
    }
}
