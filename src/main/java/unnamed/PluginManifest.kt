package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** A plugin's `plugin.json`, as PluginManifestParser reads and checks it. */
@Serializable
data class PluginManifest(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val version: Int,
    @JvmField val versionName: String,
    @JvmField val apiLevel: Int,
    @JvmField val entry: String,
    @JvmField val summary: String = "",
    @JvmField val publisher: String = "",
    @JvmField val license: String? = null,
    @JvmField val source: String? = null,
    @JvmField val capabilities: List<String> = emptyList(),
    @JvmField val network: List<String> = emptyList(),
    @JvmField val mediaSources: List<String> = emptyList(),
    @JvmField val nativeLibraries: List<String> = emptyList(),
) {
    /** Hosts PluginContextImpl lets the plugin reach. */
    val permissions: List<String> get() = network

    /** Capabilities that unlock host services. */
    val enabled: List<String> get() = capabilities

    val label: String get() = name

    /** Hosts MediaDownloader lets the plugin describe and download media from. */
    val allowedHosts: List<String> get() = mediaSources

    companion object {
        @JvmField val JSON = Json { ignoreUnknownKeys = true }
        @JvmField val ID_PATTERN = Regex("^[a-z][a-z0-9_]*(\\.[a-z][a-z0-9_]*)+$")
        @JvmField val ENTRY_PATTERN = Regex("^[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_$]*)+$")
        @JvmField val DOMAIN_PATTERN = Regex("^(\\*\\.)?[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*$")
        @JvmField val LIBRARY_PATTERN = Regex("^lib[A-Za-z0-9_-]+\\.so$")
        @JvmField val KNOWN_CAPABILITIES = setOf("link-import", "podcasts", "radio-breaks", "settings")

        @JvmStatic
        fun fail(message: String): Nothing = throw PluginPackageException(message)

        fun parse(text: String): PluginManifest = PluginManifestParser().parse(text)
    }
}

class PluginPackageException(message: String) : RuntimeException(message)

class PluginLoadException(message: String?, cause: Throwable?) : Exception(message, cause)

/** A started plugin: its manifest, its instance and the package its classes live in. */
class LoadedPlugin(
    @JvmField val manifest: PluginManifest,
    @JvmField val plugin: com.garmetix.plugin.api.DylaPlugin,
    @JvmField val packagePrefix: String,
)
