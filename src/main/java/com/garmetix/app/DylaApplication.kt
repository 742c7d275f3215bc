/*
 * Sets up the app's dependency component and the shared services used during start-up. onCreate
 * first calls inject, which copies the worker factories and services from the component into the
 * lateinit fields and then runs the base onCreate. The scheduling calls and warm-up launches that
 * follow depend on those fields being set. The worker factory built in inject is what
 * workManagerConfiguration hands to WorkManager, with factories keyed by worker class name.
 * newImageLoader builds the image loader that Coil uses, with an HTTP client that carries
 * HttpInterceptor.DEFAULT.
 */
package com.garmetix.app

import android.app.Application
import android.content.Context
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.AnalysisScheduler
import unnamed.AudioDeviceMonitor
import unnamed.LinkSessionManager
import dagger.hilt.android.internal.managers.ApplicationComponentManager as AppComponentManager
import coil3.ImageLoader as AppImageLoader
import androidx.hilt.work.HiltWorkerFactory as AppWorkerFactory
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Configuration
import androidx.work.ListenableWorker
import unnamed.ApplicationInjector
import dagger.Lazy as CachedLazy
import dagger.internal.DoubleCheck
import unnamed.ComponentBuilder
import dagger.hilt.internal.GeneratedComponentManager as ComponentOwner
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import okhttp3.OkHttpClient as HttpClient
import okhttp3.OkHttpClient.Builder as HttpClientBuilder
import coil3.ImageLoader.Builder as ImageLoaderBuilder
import coil3.SingletonImageLoader.Factory as ImageLoaderSource
import coil3.Uri as ImageSource
import coil3.ComponentRegistry.Builder as LazyRegistry
import unnamed.ActivityLifecycleTracker as LifecycleCallbacks
import com.google.common.collect.ImmutableMap
import unnamed.PlaybackEngine
import unnamed.PlaybackStatePublisher
import androidx.core.app.NotificationManagerCompat
import unnamed.HttpInterceptor
import unnamed.SettingsRepository as SettingsStore
import unnamed.DatabaseComponent as SingletonComponentImpl
import unnamed.CoKnockSchedule as MediaUtils
import unnamed.ChannelGate as UpdateManager
import unnamed.BackgroundWarmupTask

class DylaApplication : Application(), ImageLoaderSource, ComponentOwner<Any>, Configuration.Provider {

    /**
     * The manager builds the component from this builder the first time generatedComponent is
     * called and returns that same component after that.
     */
    val componentManager = AppComponentManager(ComponentBuilder(20.toByte(), this))

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    // WorkManager starts on demand with this configuration, so every worker is made by workerFactory.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    /**
     * Read by workManagerConfiguration, so WorkManager must not ask for its configuration before
     * inject has run, or this lateinit read throws.
     */
    lateinit var workerFactory: AppWorkerFactory
    internal lateinit var analysisScheduler: AnalysisScheduler
    lateinit var skinPreferences: SettingsStore
    lateinit var playbackEngine: PlaybackEngine
    lateinit var applicationScope: CoroutineScope
    lateinit var launcherIconSync: AudioDeviceMonitor
    /**
     * co, notificationLauncher and widgetLauncher hold CachedLazy wrappers, so their objects are
     * created on the first get() rather than during inject.
     */
    lateinit var co: CachedLazy<LinkSessionManager>
    lateinit var notificationLauncher: CachedLazy<*>
    lateinit var updates: UpdateManager
    lateinit var widgetLauncher: CachedLazy<*>

    /**
     * Set before the fields are filled, so a second call to inject goes straight to the base
     * onCreate.
     */
    var injected = false

    override fun onCreate() {
        // inject must come first, because updates, applicationScope and playbackEngine are
        // lateinit and throw if read before it fills them.
        inject()

        // Failures in these startup hooks are swallowed.
        try { MediaUtils.schedulePeriodicKnocks(this) } catch (_: Throwable) {}
        // Each knock call has its own try, so a throw while scheduling the periodic knocks does
        // not stop the immediate one.
        try { MediaUtils.scheduleImmediateKnock(this) } catch (_: Throwable) {}

        updates.scheduleCheck()

        // Startup work in the application scope.
        registerActivityLifecycleCallbacks(LifecycleCallbacks(this))
        // launch returns at once, so the three warm-ups start one after another without waiting
        // for each other, and onCreate does not wait for any of them.
        applicationScope.launch { BackgroundWarmupTask(this@DylaApplication, 0).run() }
        applicationScope.launch { playbackEngine.warmUp() }
        applicationScope.launch { BackgroundWarmupTask(this@DylaApplication, 1).run() }
    }

    // Fills the injected fields from the application component once, then runs Application.onCreate.
    fun inject() {
        if (!injected) {
            injected = true
            // The component must be both an ApplicationInjector and the database component, or the
            // cast throws; the factory and provider members below are read through the second
            // type.
            val component = componentManager.generatedComponent() as ApplicationInjector as SingletonComponentImpl
            // Keys are fully qualified worker class names, which the Hilt worker factory matches
            // against the class name WorkManager asks for, so renaming or moving a worker means
            // changing its key here. The expected size matches the ten entries, and buildOrThrow
            // throws if a key is repeated.
            val workers = ImmutableMap.builderWithExpectedSize<String, javax.inject.Provider<WorkerAssistedFactory<out ListenableWorker>>>(10)
            workers.put("com.garmetix.core.backup.BackupWorker", component.backupWorkerFactory)
            workers.put("com.garmetix.core.co.work.CoKnockWorker", component.coKnockWorkerFactory)
            workers.put("com.garmetix.analysis.LibraryAnalysisWorker", component.libraryAnalysisWorkerFactory)
            workers.put("com.garmetix.core.importer.LinkImportWorker", component.linkImportWorkerFactory)
            workers.put("com.garmetix.enrichment.work.LyricsEnrichmentWorker", component.lyricsEnrichmentWorkerFactory)
            workers.put("com.garmetix.enrichment.work.MetadataEnrichmentWorker", component.metadataEnrichmentWorkerFactory)
            workers.put("com.garmetix.playback.models.ModelDownloadWorker", component.modelDownloadWorkerFactory)
            workers.put("com.garmetix.core.pluginhost.PluginRefreshWorker", component.pluginRefreshWorkerFactory)
            workers.put("com.garmetix.core.podcasts.PodcastDownloadWorker", component.podcastDownloadWorkerFactory)
            workers.put("com.garmetix.core.update.UpdateWorker", component.updateWorkerFactory)
            workerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(workers.buildOrThrow())
            // These providers are resolved right away, so their objects exist by the end of
            // inject.
            analysisScheduler = component.analysisSchedulerProvider.get()
            skinPreferences = component.settingsRepositoryProvider.get()
            playbackEngine = component.engineBridgeProvider.get()
            applicationScope = component.applicationScopeProvider.get()
            launcherIconSync = component.audioDeviceMonitorProvider.get()
            val activityProvider = component.localStoreProvider
            // A provider that already is a CachedLazy is kept as it is; any other provider is
            // wrapped by DoubleCheck.lazy, so the first get() creates the object and later calls
            // return that same one. requireNonNull throws at once on a null provider.
            co = if (activityProvider is CachedLazy<*>) activityProvider as CachedLazy<LinkSessionManager> else DoubleCheck.lazy<LinkSessionManager>(Objects.requireNonNull(activityProvider))
            val notificationProvider = component.notificationHelperProvider
            notificationLauncher = if (notificationProvider is CachedLazy<*>) notificationProvider else DoubleCheck.lazy<NotificationManagerCompat>(Objects.requireNonNull(notificationProvider))
            updates = component.updatesProvider.get()
            val widgetProvider = component.playbackStatePublisherProvider
            widgetLauncher = if (widgetProvider is CachedLazy<*>) widgetProvider else DoubleCheck.lazy<PlaybackStatePublisher>(Objects.requireNonNull(widgetProvider))
        }
        // Runs on every call, including calls made after the fields were already filled.
        super.onCreate()
    }

    /**
     * Coil calls this when it first needs its singleton image loader.
     */
    override fun newImageLoader(context: Context): AppImageLoader {
        val clientBuilder = HttpClientBuilder()
        clientBuilder.interceptors().add(HttpInterceptor.DEFAULT)
        // Built once per loader; the fetcher factory's lambda below returns this same client for
        // every request instead of making a new one.
        val client: HttpClient = clientBuilder.build()
        val loaderBuilder = ImageLoaderBuilder(context)
        val registry = LazyRegistry()
        // Fetch ImageSource values with the custom HTTP client.
        registry.add(OkHttpNetworkFetcherFactory(callFactory = { client }), ImageSource::class)
        loaderBuilder.components(registry.build())
        return loaderBuilder.build()
    }
}
