/*
 * Keeps a store of installed plugins, saved to the state file, and publishes a catalog view that
 * combines that store with the last applied catalog through a StateFlow. Construction does several
 * things in order: it re-enables plugins that were switched off for reasons other than withdrawal
 * when the app's update time changes, turns leftover start markers into strikes, chains a crash
 * handler that strikes plugins with calls in flight, schedules an hourly refresh worker and
 * fetches the catalog. Install, updatePlugin, uninstall, loadPlugin and applyCatalog run under the
 * coroutine mutex. Their store writes also take synchronized(this), the lock that strike holds, so
 * strike can run without the mutex. Plugins are started on demand under a ten-second limit and
 * cached in loaded until stopPlugin removes them.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.garmetix.core.pluginhost.PluginRefreshWorker
import com.garmetix.plugin.api.DylaPlugin
import com.garmetix.plugin.api.SettingsSchema
import java.io.Closeable
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient as HttpClient
import okhttp3.OkHttpClient.Builder as HttpClientBuilder
import okhttp3.Request
import unnamed.PluginPaths as PlayerController
import unnamed.RecentSamples as MediaCodecSupport

class PluginManager(
    val context: Context,
    private val hostCallbacks: PluginHostCallbacks,
) {
    /**
     * The last catalog given to applyCatalog. While it is null, publish treats the catalog as not
     * yet known.
     */
    var packageState: PackageListState? = null
    /**
     * Supplies the state file, catalog file, downloads, installed-package, data and loading-marker
     * locations, all under the app's files and cache directories.
     */
    val controller = PlayerController(context.filesDir, context.cacheDir)
    /**
     * The SupervisorJob keeps a failed catalog fetch from cancelling the scope's other coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Kotlin's Mutex is not reentrant, so code that holds it must not call loadPlugin or any other
     * method that takes it again.
     */
    val mutex = Mutex()
    /**
     * Decides, from a plugin's last ten strike times, whether that plugin is switched off. Both
     * init and strike use it.
     */
    private val support = MediaCodecSupport(0)
    /**
     * Shared by catalog fetches, package downloads and, through PluginContextImpl, by the plugins
     * themselves.
     */
    val http: HttpClient =
        HttpClientBuilder().apply {
            connectTimeout(20L, TimeUnit.SECONDS)
            readTimeout(45L, TimeUnit.SECONDS)
        }.build()
    /**
     * deleteOthers is called with the version to keep, or with null when no version of that id
     * should remain.
     */
    private val cacheCleaner = CacheCleaner(
        controller,
        http,
        PluginPackageLoader(PluginDefaults.packageList.value),
    )
    /**
     * The !! throws at construction if this class has no class loader.
     */
    private val classLoaderFactory = PluginClassLoaderFactory(PluginManager::class.java.classLoader!!)
    /**
     * Gets strike as its callback. Its inFlight map, keyed by plugin id, is also read by the crash
     * handler and stopPlugin.
     */
    private val timeouts = TimeoutFetcher(::strike)
    /**
     * Started plugins. loadPlugin adds an entry only after onCreate succeeds, and stopPlugin
     * removes it.
     */
    private val loaded = ConcurrentHashMap<String, LoadedPlugin>()
    /**
     * Volatile so that readers that take no lock, such as publish and loadAll, see the latest
     * copy.
     */
    @Volatile
    private var store =
        runCatching {
            CatalogFile.codec.decodeFromString(
                PluginStore.serializer(),
                controller.stateFile.readText(),
            )
        }.getOrDefault(PluginStore(emptyMap(), 0L))

    private val _state = MutableStateFlow(
        CatalogViewState(
            status = PackagesState.Idle,
            entries = emptyList(),
            installing = emptyMap(),
            errorMessage = null,
        ),
    )
    val state: StateFlow<CatalogViewState> = _state.asStateFlow()

    init {
        // The app's own last update time. If the lookup fails it is 0, and the re-enable step
        // below is skipped.
        val currentVersion =
            runCatching {
                context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
            }.getOrDefault(0L)
        // After an app update, a plugin switched off with a reason such as "Switched off: …" is
        // enabled again and its strikes are cleared. A "Withdrawn: …" plugin stays off, and so
        // does a user-disabled one, because updatePlugin leaves its reason null.
        if (currentVersion != 0L && currentVersion != store.hostUpdatedAtMs) {
            store = store.copy(
                plugins = store.plugins.mapValues { (_, record) ->
                    val reason = record.disabledReason
                    if (!record.enabled &&
                        reason != null &&
                        !reason.startsWith("Withdrawn:")
                    ) {
                        record.copy(enabled = true, strikesMs = emptyList(), disabledReason = null)
                    } else {
                        record
                    }
                },
                hostUpdatedAtMs = currentVersion,
            )
            CatalogFile.write(controller.stateFile, store)
        }
        // loadPlugin deletes its marker in finally, so a marker left here means the process died
        // while that plugin was starting.
        controller.loadingFile.listFiles()?.forEach { guard ->
            val id = guard.name
            // The marker is deleted before the id is checked, so it is counted once even when the
            // plugin is no longer in the store.
            guard.delete()
            val record = store.plugins[id] ?: return@forEach
            val now = System.currentTimeMillis()
            // Keeps at most ten times. Nine stored strikes plus now gives ten; ten stored plus now
            // drops the oldest.
            val strikes = (record.strikesMs + now).takeLast(10)
            val disable = support.hasEnoughRecentSamples(strikes, now)
            store =
                store.copy(
                    plugins =
                        store.plugins.mapValues { (pluginId, entry) ->
                            if (pluginId != id) {
                                entry
                            } else {
                                entry.copy(
                                    strikesMs = strikes,
                                    enabled = entry.enabled && !disable,
                                    disabledReason =
                                        if (disable) {
                                            "Switched off: Nimbo stopped while starting it"
                                        } else {
                                            entry.disabledReason
                                        },
                                )
                            }
                        },
                )
        }
        // Written even when neither step changed the store.
        CatalogFile.write(controller.stateFile, store)
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Strikes every plugin with a call in flight, then passes the crash on to the previous
        // handler. This can run on the crashing thread because strike does not take the mutex.
        Thread.setDefaultUncaughtExceptionHandler(
            Thread.UncaughtExceptionHandler { thread, throwable ->
                timeouts.inFlight.keys.forEach { pluginId ->
                    strike(
                        id = pluginId,
                        reason = "The app crashed, possibly because of this extension",
                    )
                }
                defaultHandler?.uncaughtException(thread, throwable)
            },
        )
        // Shows the stored plugins before any catalog arrives.
        publish()
        // KEEP leaves an existing schedule alone rather than replacing it on every construction.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "dyla-plugin-refresh",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<PluginRefreshWorker>(1, TimeUnit.HOURS)
                .setConstraints(
                    Constraints
                        .Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                ).build(),
        )
        scope.launch {
            // A failed or empty fetch is ignored here. Unlike loadPluginCatalog, it sets no
            // Unavailable status.
            val latest = runCatching { CatalogFetcher(http, controller, catalogUrl(context)).fetchLatest() }.getOrNull()?.catalog ?: return@launch
            applyCatalog(latest)
        }
    }

    /** Guarded calls into plugins, under the names their callers use. */
    val progressRunner = PluginCallGuard(this)
    /**
     * Both getters return the same PluginCallGuard, so any state it holds is shared under all
     * three names.
     */
    val taskRunner get() = progressRunner
    val callGuard get() = progressRunner

    /**
     * These lookups all go through loadPlugin, so finding a plugin may also start it.
     */
    suspend fun <T> findPlugin(id: String, type: Class<T>): T? = loadPluginAs(id, type)

    suspend fun <T> get(id: String, type: Class<T>): T? = loadPluginAs(id, type)

    suspend fun <T> findAll(type: Class<T>): List<Pair<String, T>> = loadAll(type)

    suspend fun <T> instancesOf(type: Class<T>): List<Pair<String, T>> = loadAll(type)

    /** Shows the catalog kept in catalog.json at once, then fetches the current one. */
    suspend fun loadPluginCatalog(): Job {
        runCatching {
            // An unreadable or undecodable cached catalog is ignored, and only the fetch is used.
            PluginCatalog.json.decodeFromString(PluginCatalog.serializer(), controller.catalogFile.readText())
        }.getOrNull()?.let { applyCatalog(it) }
        // Returns the fetch job so that a caller can await the fresh catalog.
        return scope.launch {
            runCatching { CatalogFetcher(http, controller, catalogUrl(context)).fetchLatest() }
                .onSuccess { applyCatalog(it.catalog) }
                .onFailure {
                    // Unavailable is set only when no catalog, cached or earlier, has been
                    // applied.
                    if (packageState == null) _state.update { it.copy(status = Unavailable(cached = null)) }
                }
        }
    }

    /**
     * Installs or updates the catalog's [entry]: downloads it, checks its size and sha256 against
     * the catalog, then extracts it, which checks the review-key signature. Returns whether it is
     * installed; a refusal is shown as the error message.
     */
    suspend fun install(entry: PackageEntry): Boolean {
        // Busy(null) marks the install as in progress with no known fraction yet.
        setProgress(entry.id, Busy(null))
        // The download is deleted in finally, whatever the outcome.
        val download = File(controller.downloadsDir, "${entry.id}-${entry.version}.zip")
        return try {
            // findPlugin returning an entry means the catalog lists this version as withdrawn, the
            // same test applyCatalog and publish use.
            if (packageState?.findPlugin(entry.version, entry.id) != null) {
                throw PluginPackageException("this version was withdrawn")
            }
            // Only an equal version is refused. Any other version, higher or lower, goes ahead.
            if (store.plugins[entry.id]?.manifest?.version == entry.version) {
                throw PluginPackageException("this version is already installed")
            }
            withContext(Dispatchers.IO) {
                download.parentFile?.mkdirs()
                // execute blocks, which is why it runs inside the IO context.
                http.newCall(Request.Builder().url(entry.url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("download returned ${response.code}")
                    val body = response.body ?: throw IOException("empty download")
                    download.outputStream().use { output ->
                        val input = body.byteStream()
                        val buffer = ByteArray(65536)
                        var done = 0L
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            done += count
                            // Reading stops once the count passes the catalog size. With a size of
                            // 100,000, two 65,536-byte reads reach 131,072 and throw.
                            if (done > entry.size) throw PluginPackageException("package is larger than the catalog says")
                            output.write(buffer, 0, count)
                            // For example, 65,536 bytes of a 131,072-byte package shows as 0.5.
                            setProgress(entry.id, Busy(done.toFloat() / entry.size))
                        }
                    }
                }
                // Catches a download that ended short of the catalog size.
                if (download.length() != entry.size) throw PluginPackageException("package size does not match the catalog")
                // The catalog hash is lowercased, so an uppercase hex value in the catalog still
                // matches.
                if (UpdateFiles.computeSha256(download) != entry.sha256.lowercase()) {
                    throw PluginPackageException("package sha256 does not match the catalog")
                }
            }
            // The mutex is held from extraction through the store write, so loadPlugin cannot
            // start the package while it is half-replaced.
            mutex.withLock {
                val target = controller.resolveInstalledFile(entry.version, entry.id)
                // Clears anything left from an earlier attempt at the same version.
                target.deleteRecursively()
                val manifest = try {
                    withContext(Dispatchers.IO) { cacheCleaner.metadata.extract(download, target) }
                } catch (refused: PluginPackageException) {
                    // Clears what a refused package left, keeping the installed version.
                    cacheCleaner.deleteOthers(store.plugins[entry.id]?.manifest?.version, entry.id)
                    throw refused
                }
                // The package contents must name the same id and version as the catalog entry.
                if (manifest.id != entry.id || manifest.version != entry.version) {
                    target.deleteRecursively()
                    throw PluginPackageException("package holds ${manifest.id} ${manifest.version}, not the catalog's")
                }
                // Stops the running instance so that loaded does not keep serving the old version.
                stopPlugin(entry.id)
                // Prevents strike, running on another thread, from interleaving its
                // read-copy-write of the store.
                synchronized(this) {
                    store = store.copy(
                        plugins = store.plugins + (entry.id to StorePluginEntry(manifest, true, System.currentTimeMillis())),
                    )
                    CatalogFile.write(controller.stateFile, store)
                }
                // Runs only after the store points at the new version.
                cacheCleaner.deleteOthers(entry.version, entry.id)
                publish()
            }
            updateMessage(null)
            true
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Log.w("NimboPlugins", "Install of ${entry.id} refused", error)
            updateMessage("Couldn't install ${entry.name}: ${error.message}")
            false
        } finally {
            download.delete()
            setProgress(entry.id, null)
        }
    }

    /** Switches a plugin on or off; switching on clears its strikes and disabled reason. */
    suspend fun updatePlugin(enabled: Boolean, pluginId: String) {
        // Switching on does not start the plugin; the next loadPlugin does.
        mutex.withLock {
            if (!enabled) stopPlugin(pluginId)
            synchronized(this) {
                val plugin = store.plugins[pluginId]
                if (plugin != null) {
                    // Switching off keeps the strikes, while switching on clears them. The reason
                    // is cleared in both cases.
                    store = store.copy(
                        plugins = store.plugins + (pluginId to plugin.copy(
                            enabled = enabled,
                            strikesMs = if (!enabled) plugin.strikesMs else emptyList(),
                            disabledReason = null,
                        )),
                    )
                }
                // Written even when the id is not in the store.
                CatalogFile.write(controller.stateFile, store)
            }
            publish()
        }
    }

    suspend fun readSettings(id: String): SettingsSchema? {
        // May start the plugin. Returns null if it cannot be loaded or does not implement
        // SettingsSchema.
        val plugin = loadPlugin(id) as? SettingsSchema ?: return null
        // settings() runs once, under a 3,000 ms limit. The value passed back is the plugin
        // itself, not what settings() returned.
        return timeouts.fetchOrNull(id, "Reading settings", 3_000L) { plugin.also { it.settings() } }
    }

    suspend fun uninstall(id: String) {
        mutex.withLock {
            // The plugin is stopped before its packages, data directory, settings preferences and
            // store entry are removed.
            stopPlugin(id)
            cacheCleaner.deleteOthers(null, id)
            File(controller.dataDir, id).deleteRecursively()
            context.deleteSharedPreferences("plugin-settings-$id")
            synchronized(this) {
                store = store.copy(plugins = store.plugins - id)
                CatalogFile.write(controller.stateFile, store)
            }
            publish()
        }
    }

    suspend fun loadPlugin(id: String): DylaPlugin? {
        mutex.withLock {
            // A cached instance is returned without checking the store again; disabling removes it
            // through stopPlugin.
            loaded[id]?.let { return it.plugin }
            // A missing or disabled record gives null without touching any files.
            val record = store.plugins[id]?.takeIf(StorePluginEntry::enabled) ?: return null
            val descriptor = record.manifest
            val file = controller.resolveInstalledFile(descriptor.version, id)
            // A missing directory, where listFiles returns null, counts as missing code just like
            // an empty one.
            if (
                file
                    .listFiles { f -> PluginPackageLoader.dexPattern.matches(f.name) }
                    .isNullOrEmpty()
            ) {
                Log.w("NimboPlugins", "$id's code is missing; offering it for reinstall")
                // Dropping the record lets the catalog offer the plugin for a fresh install.
                cacheCleaner.deleteOthers(null, id)
                synchronized(this) {
                    store = store.copy(plugins = store.plugins - id)
                    CatalogFile.write(controller.stateFile, store)
                }
                publish()
                updateMessage("${descriptor.name} needs to be installed again")
                return null
            }
            // Marks the plugin as starting; a leftover marker means the app died during startup.
            val guard = File(controller.loadingFile, id)
            guard.parentFile?.mkdirs()
            // Only the marker's presence matters to init. Its version text is not read there.
            guard.writeText(descriptor.version.toString())
            return try {
                val plugin = classLoaderFactory.load(file, descriptor)
                val permissions = PluginContextImpl(
                    context = context,
                    descriptor = descriptor,
                    pluginFile = file,
                    storageDir = File(controller.dataDir, id),
                    httpClient = http,
                    services = hostCallbacks,
                )
                // Ten seconds, that is 10,000 ms, for onCreate.
                val ok =
                    timeouts.fetchOrNull(
                        id = id,
                        action = "Starting",
                        timeoutMs = 10.seconds.inWholeMilliseconds,
                    ) {
                        plugin.plugin.onCreate(permissions)
                        true
                    }
                // A start that did not return true is not cached, so the next call tries again.
                if (ok != true) {
                    return null
                }
                loaded[id] = plugin
                plugin.plugin
            } catch (error: PluginLoadException) {
                Log.w("NimboPlugins", error.message, error.cause)
                val message = error.message
                strike(id, message ?: "could not load")
                null
            } finally {
                // Removes the marker on success, failure or exception alike, so only a process
                // death leaves it behind.
                guard.delete()
            }
        }
    }

    suspend fun startAndAwait(
        id: String,
        path: String,
    ) {
        // The load runs in the manager's own scope, so cancelling the caller ends the wait but not
        // the load.
        scope.async { loadPlugin(id) }.await()
    }

    suspend fun <T> guardedCall(
        id: String,
        action: String,
        timeoutMs: Long,
        block: suspend () -> T,
    ): Result<T> = timeouts.fetchResult(id, action, timeoutMs, block)

    suspend fun applyCatalog(m: PackageListState) {
        // Set before the mutex is taken, so that any publish from now on uses this catalog.
        packageState = m
        mutex.withLock {
            // Iterates the store as it stood when the loop began; reassigning store inside the
            // loop does not affect it.
            store.plugins.values.forEach { entry ->
                val id = entry.manifest.id
                // A non-null result means the installed version is withdrawn, and it carries the
                // reason.
                val withdrawn =
                    m.findPlugin(
                        version = entry.manifest.version,
                        id = id,
                    ) ?: return@forEach
                // A plugin that is already off keeps its existing reason.
                if (!entry.enabled) return@forEach
                stopPlugin(entry.manifest.id)
                synchronized(this) {
                    store =
                        store.copy(
                            plugins =
                                store.plugins.mapValues { (pluginId, current) ->
                                    if (pluginId != entry.manifest.id) {
                                        current
                                    } else {
                                        current.copy(
                                            enabled = false,
                                            disabledReason =
                                                "Withdrawn: ${withdrawn.reason}".trim(),
                                        )
                                    }
                                },
                        )
                    CatalogFile.write(controller.stateFile, store)
                }
                publish()
            }
        }
        // Publishes even when nothing was withdrawn, so the new catalog status and updates appear.
        publish()
    }

    suspend fun <T> loadPluginAs(
        id: String,
        type: Class<T>,
    ): T? {
        val plugin = loadPlugin(id)
        // A null plugin fails isInstance, so the result is null.
        return if (type.isInstance(plugin)) type.cast(plugin) else null
    }

    suspend fun <T> loadAll(type: Class<T>): List<Pair<String, T>> {
        // The store is read without the mutex. Each loadPlugin then takes it in turn, so starts
        // run one after another, each with up to ten seconds.
        val ids = store.plugins.values.filter(StorePluginEntry::enabled).map { entry -> entry.manifest.id }
        return buildList {
            ids.forEach { id ->
                val plugin = loadPlugin(id)
                if (type.isInstance(plugin)) {
                    add(id to type.cast(plugin))
                }
            }
        }
    }

    private fun stopPlugin(id: String) {
        // Exceptions from onDestroy are swallowed, so a faulty plugin cannot stop removal.
        val loadedPlugin = loaded.remove(id)
        if (loadedPlugin != null) {
            runCatching { loadedPlugin.plugin.onDestroy() }
        }
        (timeouts.inFlight.remove(id) as? Closeable)?.close()
    }

    /**
     * This does not take the mutex, so it can be called from the crash handler and from the
     * timeout fetcher; it changes the store under the same lock as the changes made under the
     * mutex.
     */
    @Synchronized
    fun strike(
        id: String,
        reason: String,
    ) {
        Log.w("NimboPlugins", "Strike for $id: $reason")
        val now = System.currentTimeMillis()
        // An unknown id is ignored, and nothing is written.
        val record = store.plugins[id] ?: return
        val strikes = (record.strikesMs + now).takeLast(10)
        val disable = support.hasEnoughRecentSamples(strikes, now)
        // Stops the plugin before the store marks it off.
        if (disable) {
            stopPlugin(id)
        }
        store =
            store.copy(
                plugins =
                    store.plugins.mapValues { (pluginId, entry) ->
                        if (pluginId != id) {
                            entry
                        } else {
                            entry.copy(
                                disabledReason = if (disable) reason else entry.disabledReason,
                                strikesMs = strikes,
                                enabled = entry.enabled && !disable,
                            )
                        }
                    },
            )
        CatalogFile.write(controller.stateFile, store)
        publish()
    }

    fun publish() {
        val snapshot = packageState
        val status =
            if (snapshot == null) {
                (_state.value.status as? Unavailable) ?: PackagesState.Idle
            } else if (snapshot.comingSoon) {
                PackagesState.ComingSoon
            } else {
                Available(snapshot)
            }
        val entries =
            store.plugins.values.sortedWith(
                compareBy<StorePluginEntry> { it.manifest.name },
            ).map { entry ->
                val update =
                    snapshot?.plugins?.firstNotNullOfOrNull { catalogPlugin ->
                        catalogPlugin.takeIf {
                            catalogPlugin.id == entry.manifest.id &&
                                catalogPlugin.version > entry.manifest.version &&
                                snapshot.findPlugin(catalogPlugin.version, catalogPlugin.id) == null
                        }
                    }
                InstalledExtension(
                    manifest = entry.manifest,
                    enabled = entry.enabled,
                    disabledReason = entry.disabledReason,
                    update = update,
                )
            }
        // errorMessage and installing are left unchanged.
        _state.update { it.copy(status = status, entries = entries) }
    }

    fun updateMessage(message: String?) {
        // Null clears the message.
        _state.update { it.copy(errorMessage = message) }
    }

    fun setProgress(
        id: String,
        progress: InstallProgress?,
    ) {
        // Null removes the id's progress, and any other value replaces it.
        _state.update { state ->
            state.copy(
                installing =
                    if (progress == null) {
                        state.installing - id
                    } else {
                        state.installing + (id to progress)
                    },
            )
        }
    }
}
