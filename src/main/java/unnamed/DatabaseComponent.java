/*
 * Builds the application-wide Hilt component: its constructor creates one Provider per binding,
 * and it hands out the builders for service and activity-retained components. Every Provider
 * except listeningEventDao wraps a ServiceFactory that holds this component and an integer index,
 * so the index decides what get() yields; DoubleCheck or SingleCheck memoizes the result. The two
 * DAO accessors read the database provider, and listeningEventDao builds on one of them. Two
 * fields are aliases of other fields, so different fields can return the very same instance.
 */
package unnamed;

import com.garmetix.core.database.DylaDatabase;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;
import androidx.core.app.NotificationManagerCompat;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;
import com.garmetix.engine.NativeAnalyzer;
import com.garmetix.engine.NativeAudioEngine;
import com.garmetix.engine.NativeStemSplitter;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;

/**
 * Its seven implemented interfaces include the service and activity-retained builder entry points
 * that the two builder methods at the end serve.
 */
public final class DatabaseComponent implements SingletonEntryPoint, ApplicationInjector, WorkerEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ReceiverEntryPoint, GeneratedComponent {
    /**
     * Refers back to this same instance; it is set in the constructor before any provider is
     * created.
     */
    public final DatabaseComponent component;
    /**
     * The ContextModule passed to the constructor, stored first so that it is in place before this
     * is passed on.
     */
    public final ContextModule dependencyProvider;
    /**
     * Each field's generic type is what its get() returns, and the field name often differs from
     * that type: userPreferencesProvider yields a PlaylistStore, networkMonitorProvider a
     * MediaStorePublisher and requestThrottleProvider a TickEmitter. Go by the type when wiring a
     * caller, not by the name.
     */
    public final Provider<LinkSessionManager> localStoreProvider;
    /**
     * Read by primaryDao and secondaryDao, and through secondaryDao by listeningEventDao.
     */
    public final Provider<DylaDatabase> databaseProvider;
    public final Provider<SettingsRepository> settingsRepositoryProvider;
    public final Provider<PlaylistStore> userPreferencesProvider;
    public final Provider<FavoritesRepository> remoteSourceProvider;
    public final Provider<DriveBackupManager> sourceAggregatorProvider;
    /**
     * All ten WorkerAssistedFactory fields, and only those fields, are built through SingleCheck.
     */
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> backupWorkerFactory;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> coKnockWorkerFactory;
    public final Provider<NativeAnalyzer> nativeAnalyzerProvider;
    public final Provider<AnalysisRepository> analysisRepositoryProvider;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> libraryAnalysisWorkerFactory;
    public final Provider<YtDlpDownloader> mediaDownloaderProvider;
    public final Provider<TagWriter> tagWriterProvider;
    public final Provider<AudioAnalyzer> audioAnalyzerProvider;
    public final Provider<EnrichmentSettings> enrichmentSettingsProvider;
    public final Provider<NetworkPolicyGate> metadataClientProvider;
    public final Provider<ConnectivityProbe> connectivityProbeProvider;
    public final Provider<ItemLoader> metadataFetcherProvider;
    public final Provider<ItemCache> itemCacheProvider;
    public final Provider<ArtworkLookup> artworkLookupProvider;
    public final Provider<ArtistLookup> artistLookupProvider;
    public final Provider<ItemStore> itemStoreProvider;
    public final Provider<ArtStore> deviceInfoProvider;
    public final Provider<MediaStorePublisher> networkMonitorProvider;
    public final Provider<TickEmitter> requestThrottleProvider;
    public final Provider<EpisodeEnricher> episodeEnricherProvider;
    public final Provider<Controller> enrichmentControllerProvider;
    public final Provider<TrackImporter> libraryImporterProvider;
    public final Provider<ShowRegistry> podcastIndexProvider;
    public final Provider<OkHttpClient> networkClientProvider;
    public final Provider<FeedFetcher> podcastFeedCacheProvider;
    public final Provider<PluginManager> pluginManagerProvider;
    public final Provider<LinkImportViewModel> linkImporterProvider;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> linkImportWorkerFactory;
    /**
     * syncRecordDao is assigned this same object, so its get() also returns this binding's single
     * instance.
     */
    public final Provider<EnrichmentScheduler> enrichmentSchedulerProvider;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> lyricsEnrichmentWorkerFactory;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> metadataEnrichmentWorkerFactory;
    public final Provider<ModelDownloader2> modelDownloaderProvider;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> modelDownloadWorkerFactory;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> pluginRefreshWorkerFactory;
    public final Provider<PodcastRepository> feedPluginBridgeProvider;
    public final Provider<EpisodeRepository> feedRepositoryProvider;
    public final Provider<SharedResourceCache> feedFetcherProvider;
    public final Provider<PodcastDownloadManager> feedSyncerProvider;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> podcastDownloadWorkerFactory;
    /**
     * Has the same declared type as settingsRepositoryProvider but uses index 46 and its own
     * DoubleCheck, so each of the two fields memoizes its result independently of the other.
     */
    public final Provider<SettingsRepository> displaySettingsProvider;
    public final Provider<WorkerAssistedFactory<? extends ListenableWorker>> updateWorkerFactory;
    public final Provider<AnalysisScheduler> analysisSchedulerProvider;
    public final Provider<AudioDeviceMonitor> audioDeviceMonitorProvider;
    public final Provider<CoroutineScope> applicationScopeProvider;
    public final Provider<YouTubeResolver> youTubeResolverProvider;
    public final Provider<HistoryRepository> historyRepositoryProvider;
    public final Provider<AudioTrackQuery> mediaScannerProvider;
    public final Provider<RecordingExclusions> favoritesStoreProvider;
    public final Provider<TrackIndex> trackIndexProvider;
    public final Provider<NotificationManagerCompat> notificationHelperProvider;
    public final Provider<PlayerHolder> playbackPreferencesProvider;
    public final Provider<NativeAudioEngine> nativeAudioEngineProvider;
    public final Provider<PlaybackEngine> engineBridgeProvider;
    public final Provider<AudioSlotPlayer> timeStretcherProvider;
    public final Provider<TransitionPlanner> loudnessProfileProvider;
    public final Provider<TimingModel> loudnessProcessorProvider;
    public final Provider<PlaybackConfig> equalizerProvider;
    public final Provider<PlaybackController> audioPipelineProvider;
    public final Provider<AppContext> queueRepositoryProvider;
    public final Provider<SessionStore> sleepTimerProvider;
    public final Provider<ConditionMapper> mediaSessionHelperProvider;
    public final Provider<EventLog> mediaButtonHandlerProvider;
    public final Provider<KokoroEngine> radioCatalogProvider;
    public final Provider<VoiceSynthesizer> voiceSynthesizerProvider;
    public final Provider<VoiceDownloadManager> voiceDownloadManagerProvider;
    public final Provider<OfflineRadioHost> offlineRadioHostProvider;
    public final Provider<NativeStemSplitter> nativeStemSplitterProvider;
    public final Provider<StemSplitManager> stemSeparatorProvider;
    public final Provider<AudioDownloader> youTubeRadioProvider;
    public final Provider<UnpluggedPlayer> radioBreakPlayerProvider;
    public final Provider<BreakRepository> radioBreakSourceProvider;
    public final Provider<RadioBreakCoordinator> radioBreakCoordinatorProvider;
    public final Provider<AudioPlayer> playerControllerProvider;
    public final Provider<ControlSettings> controlSettingsProvider;
    public final Provider<ControlStateStore> controlStateStoreProvider;
    public final Provider<MediaLibraryCache> mediaLibraryCacheProvider;
    public final Provider<ProfileRepository> weatherStoreProvider;
    public final Provider<PlaybackStateRepository> playbackStateRepositoryProvider;
    public final Provider<PlaybackStatePublisher> playbackStatePublisherProvider;
    public final Provider<MatchCache> youTubeSearchProvider;
    // The app's one update channel: the application, the update screen, the update worker and the
    // install receivers share it.
    public final Provider<ChannelGate> updatesProvider;
    // svc: what the playback service's focus enrichment (SyncStatusRepository) is built from.
    public final Provider<EnrichmentScheduler> syncRecordDao;
    /**
     * Not memoized: each get() builds a new TrackLoader around a fresh secondaryDao() call.
     */
    public final Provider<TrackLoader> listeningEventDao;
    public final Provider<AnalysisRepository> trackAnalyzer;

    /**
     * dependencyProvider and component are assigned first, so they are already filled in when this
     * is handed to the first ServiceFactory.
     */
    public DatabaseComponent(ContextModule module) {
        this.dependencyProvider = module;
        this.component = this;

        // this is handed out before the constructor finishes, so fields assigned on later lines
        // are still null at that point. Every index from 0 to 86 is used exactly once and the
        // numbers do not follow field order; the number, not the position of the line, ties a
        // field to its index.
        this.localStoreProvider = provider(this, 2);
        this.databaseProvider = provider(this, 4);
        this.settingsRepositoryProvider = provider(this, 5);
        this.userPreferencesProvider = provider(this, 6);
        this.remoteSourceProvider = provider(this, 3);
        this.sourceAggregatorProvider = provider(this, 1);
        // Some fields wrap a ServiceFactory with the same index scheme through SingleCheck instead of
        // DoubleCheck. The trailing byte is 0 in every such call.
        this.backupWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 0, (byte) 0));
        this.coKnockWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 7, (byte) 0));
        this.nativeAnalyzerProvider = provider(this, 10);
        this.analysisRepositoryProvider = provider(this, 9);
        this.libraryAnalysisWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 8, (byte) 0));
        this.mediaDownloaderProvider = provider(this, 13);
        this.tagWriterProvider = provider(this, 15);
        this.audioAnalyzerProvider = provider(this, 16);
        this.enrichmentSettingsProvider = provider(this, 18);
        this.metadataClientProvider = provider(this, 19);
        this.connectivityProbeProvider = provider(this, 20);
        this.metadataFetcherProvider = provider(this, 22);
        this.itemCacheProvider = provider(this, 21);
        this.artworkLookupProvider = provider(this, 23);
        this.artistLookupProvider = provider(this, 24);
        this.itemStoreProvider = provider(this, 25);
        this.deviceInfoProvider = provider(this, 26);
        this.networkMonitorProvider = provider(this, 28);
        this.requestThrottleProvider = provider(this, 29);
        this.episodeEnricherProvider = provider(this, 27);
        this.enrichmentControllerProvider = provider(this, 17);
        this.libraryImporterProvider = provider(this, 14);
        this.podcastIndexProvider = provider(this, 30);
        this.networkClientProvider = provider(this, 32);
        this.podcastFeedCacheProvider = provider(this, 31);
        this.pluginManagerProvider = provider(this, 12);
        this.linkImporterProvider = provider(this, 33);
        this.linkImportWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 11, (byte) 0));
        this.enrichmentSchedulerProvider = provider(this, 35);
        this.lyricsEnrichmentWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 34, (byte) 0));
        this.metadataEnrichmentWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 36, (byte) 0));
        this.modelDownloaderProvider = provider(this, 38);
        this.modelDownloadWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 37, (byte) 0));
        this.pluginRefreshWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 39, (byte) 0));
        this.feedPluginBridgeProvider = provider(this, 43);
        this.feedRepositoryProvider = provider(this, 42);
        this.feedFetcherProvider = provider(this, 44);
        this.feedSyncerProvider = provider(this, 41);
        this.podcastDownloadWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 40, (byte) 0));
        this.displaySettingsProvider = provider(this, 46);
        this.updateWorkerFactory = (Provider) SingleCheck.provider(new ServiceFactory(this, 45, (byte) 0));
        this.analysisSchedulerProvider = provider(this, 47);
        this.audioDeviceMonitorProvider = provider(this, 48);
        this.applicationScopeProvider = provider(this, 49);
        this.youTubeResolverProvider = provider(this, 50);
        this.historyRepositoryProvider = provider(this, 51);
        this.mediaScannerProvider = provider(this, 53);
        this.favoritesStoreProvider = provider(this, 54);
        this.trackIndexProvider = provider(this, 52);
        this.notificationHelperProvider = provider(this, 55);
        this.playbackPreferencesProvider = provider(this, 56);
        this.nativeAudioEngineProvider = provider(this, 60);
        // The only field built through DoubleCheck.provider directly rather than through provider().
        this.engineBridgeProvider = (Provider) DoubleCheck.provider(new ServiceFactory(this, 59, (byte) 0));
        this.timeStretcherProvider = provider(this, 61);
        this.loudnessProfileProvider = provider(this, 62);
        this.loudnessProcessorProvider = provider(this, 63);
        this.equalizerProvider = provider(this, 64);
        this.audioPipelineProvider = provider(this, 58);
        this.queueRepositoryProvider = provider(this, 65);
        this.sleepTimerProvider = provider(this, 66);
        this.mediaSessionHelperProvider = provider(this, 67);
        this.mediaButtonHandlerProvider = provider(this, 68);
        this.radioCatalogProvider = provider(this, 70);
        this.voiceSynthesizerProvider = provider(this, 71);
        this.voiceDownloadManagerProvider = provider(this, 72);
        this.offlineRadioHostProvider = provider(this, 69);
        this.nativeStemSplitterProvider = provider(this, 74);
        this.stemSeparatorProvider = provider(this, 73);
        this.youTubeRadioProvider = provider(this, 76);
        this.radioBreakPlayerProvider = provider(this, 75);
        this.radioBreakSourceProvider = provider(this, 78);
        this.radioBreakCoordinatorProvider = provider(this, 77);
        this.playerControllerProvider = provider(this, 57);
        this.controlSettingsProvider = provider(this, 80);
        this.controlStateStoreProvider = provider(this, 79);
        this.mediaLibraryCacheProvider = provider(this, 81);
        this.weatherStoreProvider = provider(this, 82);
        this.playbackStateRepositoryProvider = provider(this, 84);
        this.playbackStatePublisherProvider = provider(this, 83);
        this.youTubeSearchProvider = provider(this, 85);
        this.updatesProvider = provider(this, 86);
        // svc:
        this.syncRecordDao = enrichmentSchedulerProvider;
        // The lambda runs only when get() is called, which is after construction, so
        // databaseProvider is set by then; every call yields a separate TrackLoader.
        this.listeningEventDao = () -> new TrackLoader(secondaryDao());
        // An alias of analysisRepositoryProvider (index 9), so both fields return one memoized
        // instance.
        this.trackAnalyzer = analysisRepositoryProvider;
    }

    /**
     * The database comes from the databaseProvider provider, not userPreferencesProvider; whatever that
     * provider yields must be a DylaDatabase or the cast throws ClassCastException.
     */
    public final AnalysisDao primaryDao() {
        // databaseProvider memoizes, so every DAO call after the first reads the same database
        // object.
        DylaDatabase dylaDatabase = this.databaseProvider.get();
        AnalysisDao analysisDao = dylaDatabase.analysisDao();
        // Dagger's check throws NullPointerException if analysisDao() returned null, so callers
        // never receive null.
        Preconditions.checkNotNullFromProvides(analysisDao);
        return analysisDao;
    }

    /**
     * Uses the same provider as primaryDao, so both DAOs come from what that provider returns.
     */
    public final TrackStore secondaryDao() {
        DylaDatabase dylaDatabase = this.databaseProvider.get();
        TrackStore trackStore = dylaDatabase.trackDao();
        // The same null rule as primaryDao applies: a null TrackStore throws NullPointerException
        // here.
        Preconditions.checkNotNullFromProvides(trackStore);
        return trackStore;
    }

    // Each activity's retained component is built from this component.
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Returns a new FacadeFactory on each call, each one carrying this component.
        return new FacadeFactory(this);
    }

    // Each service's component is built from this component.
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        // Returns a fresh Builder on each call, given this component.
        return new ServiceComponentImpl.Builder(this);
    }

    // A singleton binding: the ServiceFactory for index i, built once and kept.
    @SuppressWarnings("unchecked")
    static Provider provider(DatabaseComponent component, int index) {
        // Returned as a raw Provider, so the compiler does not check the index's value against the
        // receiving field's type. A mismatch shows up as ClassCastException where get()'s result
        // is used as that type.
        return DoubleCheck.provider(new ServiceFactory(component, index, (byte) 0));
    }
}
