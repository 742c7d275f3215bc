package unnamed

import android.content.Context

import com.garmetix.plugin.api.HostService
import com.garmetix.plugin.api.PluginContext
import com.garmetix.plugin.api.PluginHttp
import com.garmetix.plugin.api.PluginLog
import com.garmetix.plugin.api.PluginSettings
import com.garmetix.plugin.api.PluginStorage

import java.io.File
import okhttp3.OkHttpClient as HttpClient
import java.util.concurrent.ConcurrentHashMap

/** Composition root for one plugin's [PluginContext]. */
class PluginContextImpl(
    context: Context,
    val descriptor: PluginDescriptor,
    pluginFile: File,
    storageDir: File,
    httpClient: HttpClient,
    val services: Set<ServiceEntry>,
) : PluginContext {
    override val hostApiLevel: Int = 1
    override val pluginId: String = descriptor.id

    override val http: PluginHttp = PluginApiAdapter(httpClient, PluginApiAdapter(descriptor.permissions))
    override val log: PluginLog = BufferedLogger(descriptor.id, 1.toByte())

    private val storageDirectory: File = storageDir.apply { mkdirs() }
    override val storage: PluginStorage = PluginApiAdapter(storageDirectory, pluginFile, 8.toByte())
    override val settings: PluginSettings = DriveSettings().apply {
        delegate = context.getSharedPreferences("$SHARED_PREFS_PREFIX${descriptor.id}", Context.MODE_PRIVATE)
    }

    /** Caches one instance per service type so repeated lookups return a stable handle. */
    private val serviceCache = ConcurrentHashMap<Class<*>, HostService>()

    /**
     * Returns the service only when its permission is enabled — a disabled
     * permission is indistinguishable from an absent service. Cached so the
     * handle is stable.
     */
    override fun <T : HostService> service(type: Class<T>): T? {
        // Matches the exact class, not a supertype; with duplicate entries, the first wins.
        val entry = services.firstOrNull { it.type == type } ?: return null
        // Checked on every call, so revoking the permission hides even an instance already cached;
        // the cache itself is never cleared.
        if (descriptor.enabled.contains(entry.permission).not()) return null
        // ConcurrentMap.getOrPut is not atomic: two racing callers may both run the factory, but
        // only the first stored instance is kept and returned.
        val instance = serviceCache.getOrPut(type) { entry.factory(descriptor) }
        return type.cast(instance)
    }

    private companion object {
        const val SHARED_PREFS_PREFIX = "plugin-settings-"
    }
}
