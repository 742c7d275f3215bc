package unnamed

import android.content.Context
import android.util.Log
import com.garmetix.plugin.api.HostService
import java.io.File
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/** The plugin host's files: filesDir/plugins/{installed,data,state.json,catalog.json,loading}, cacheDir/plugin-downloads. */
class PluginPaths(baseDir: File, cacheDir: File) {
    val installedDir = File(File(baseDir, "plugins"), "installed")
    val dataDir = File(File(baseDir, "plugins"), "data")
    val downloadsDir = File(cacheDir, "plugin-downloads")
    val stateFile = File(File(baseDir, "plugins"), "state.json")
    val catalogFile = File(File(baseDir, "plugins"), "catalog.json")
    val loadingFile = File(File(baseDir, "plugins"), "loading")

    fun resolveInstalledFile(version: Int, id: String): File = File(installedDir, "$id/$version")
}

/** A host service offered to plugins holding [permission] among their capabilities. */
class ServiceEntry(
    val type: Class<out HostService>,
    val permission: String,
    val factory: (PluginManifest) -> HostService,
)

typealias PluginHostCallbacks = Set<ServiceEntry>
typealias PluginStore = PluginState
typealias PluginEntry = StorePluginEntry
typealias InstalledRecord = StorePluginEntry
typealias InstallProgress = Busy
typealias ExtensionManifest = PluginManifest
typealias ExtensionUpdate = PackageEntry
typealias PluginDescriptor = PluginManifest

/** One installed plugin as state.json keeps it. */
@Serializable(with = PluginStateSerializer2::class)
data class StorePluginEntry(
    val manifest: PluginManifest,
    val enabled: Boolean = true,
    val installedAtMs: Long = 0L,
    val strikesMs: List<Long> = emptyList(),
    val disabledReason: String? = null,
)

object CatalogFile {
    val codec = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Writes through a temporary file, so a crash mid-write leaves the old state whole. */
    fun write(file: File, store: PluginState) {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(codec.encodeToString(PluginState.serializer(), store))
        if (!tmp.renameTo(file)) {
            file.writeText(tmp.readText())
            tmp.delete()
        }
    }
}

/** The catalog server's answer, fetched from [url] and kept in catalog.json. */
class CatalogFetcher(val http: OkHttpClient, val paths: PluginPaths, val url: String) {
    fun fetchLatest(): Available {
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("catalog returned ${response.code}")
            val body = response.body?.string().orEmpty()
            val catalog = PluginCatalog.json.decodeFromString(PluginCatalog.serializer(), body)
            paths.catalogFile.parentFile?.mkdirs()
            paths.catalogFile.writeText(body)
            return Available(catalog)
        }
    }
}

sealed interface PackagesState {
    object Idle : PackagesState
    object ComingSoon : PackagesState
}

data class CatalogViewState(
    val status: PackagesState,
    val entries: List<InstalledExtension>,
    val installing: Map<String, InstallProgress>,
    val errorMessage: String?,
) {
    val installed: List<InstalledExtension> get() = entries
    val installProgress: Map<String, InstallProgress> get() = installing
    val state: PackagesState get() = status
    val message: String? get() = errorMessage
}

/** Guarded plugin calls under the names their callers use; null on timeout or failure. */
class PluginCallGuard(private val manager: PluginManager) {
    suspend fun <T> runTask(id: String, label: String, timeoutMs: Long, block: suspend () -> T): T? =
        manager.guardedCall(id, label, timeoutMs, block).getOrNull()

    suspend fun <T> runTracked(plugin: String, stage: String, timeoutMillis: Long, block: suspend () -> T): T? =
        manager.guardedCall(plugin, stage, timeoutMillis, block).getOrNull()

    suspend fun <T> withTimeout(id: String, label: String, timeoutMs: Long, block: suspend () -> T): T? =
        manager.guardedCall(id, label, timeoutMs, block).getOrNull()
}

/** Strike policy: three samples within the last day switch a plugin off. */
class RecentSamples(val kind: Int) {
    fun hasEnoughRecentSamples(samples: List<Number>, now: Long): Boolean =
        samples.count { now - it.toLong() in 0..86400000L } >= 3
}

/** Classes a plugin may reach in the host: the API, the Kotlin and Java runtimes, Android. */
object PackageFilters {
    @JvmField val allowed: List<String> = listOf(
        "com.garmetix.plugin.api.", "kotlin.", "kotlinx.coroutines.", "kotlinx.serialization.",
        "java.", "javax.", "android.", "org.json.", "org.xmlpull.", "dalvik.",
    )
    @JvmField val denied: List<String> = listOf(
        "java.lang.reflect.", "java.lang.ProcessBuilder", "java.lang.Runtime",
        "kotlin.reflect.", "dalvik.system.", "android.app.", "android.content.",
    )
}

object PluginDefaults {
    /** The review keys packages must be signed with. */
    @Suppress("UNCHECKED_CAST")
    val packageList: Lazy<List<PublicKey>> get() = EncodedKeys.lazyKey as Lazy<List<PublicKey>>

    /** One EC public key per EncodedKeys entry, PEM armour lines dropped. */
    @JvmStatic
    fun decodeKeys(): List<PublicKey> = EncodedKeys.encodedKeys.map { encoded ->
        val body = (encoded as String).lines().filterNot { it.startsWith("-----") }.joinToString("").trim()
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(body)))
    }
}

/** A plugin's log, tagged with its id. */
class BufferedLogger(val id: String, val kind: Byte) : com.garmetix.plugin.api.PluginLog {
    override fun info(message: String) {
        Log.i("Plugin:$id", message)
    }

    override fun warn(message: String, error: Throwable?) {
        Log.w("Plugin:$id", message, error)
    }
}

/** Where the catalog is fetched from: the setting "catalog_url" in prefs "dyla_plugins", else [PluginCatalog.apiUrl]. */
fun catalogUrl(context: Context): String =
    context.getSharedPreferences("dyla_plugins", Context.MODE_PRIVATE)
        .getString("catalog_url", null) ?: PluginCatalog.apiUrl

typealias PackageListState = PluginCatalog
