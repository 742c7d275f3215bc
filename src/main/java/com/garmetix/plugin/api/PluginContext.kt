package com.garmetix.plugin.api

/**
 * The only handle a plugin gets into the host. Network access is checked
 * against the plugin's declared `network` array.
 */
interface PluginContext {
    /** http(s) access to the hosts declared in `plugin.json`. */
    val http: PluginHttp

    /** Persistent settings of the plugin. */
    val settings: PluginSettings

    /** Per-plugin storage for files and bundled assets. */
    val storage: PluginStorage

    /** Optional host capabilities, looked up by type. */
    fun <T : HostService> service(type: Class<T>): T?

    val log: PluginLog

    /** The plugin's own id. */
    val pluginId: String

    /** The host's plugin API level. */
    val hostApiLevel: Int
}
