package org.example.sampleplugin

import com.garmetix.plugin.api.DylaPlugin
import com.garmetix.plugin.api.LinkImporter
import com.garmetix.plugin.api.PluginContext
import com.garmetix.plugin.api.PodcastDirectory
import com.garmetix.plugin.api.RadioBreakSource
import com.garmetix.plugin.api.Setting
import com.garmetix.plugin.api.SettingsSchema

/**
 * Example plugin: imports playlists, gives radio breaks and a podcast directory, all read from the
 * server named in its "server" setting (lines of tab-separated fields).
 */
class ExamplePlugin(private val host: Host = Host()) :
    DylaPlugin,
    SettingsSchema,
    LinkImporter by Links(host),
    RadioBreakSource by Breaks(host),
    PodcastDirectory by Directory(host) {

    override fun onCreate(context: PluginContext) {
        host.context = context
        context.log.info("example plugin started")
    }

    override fun settings(): List<Setting> = listOf(
        Setting.Text("server", "Server", hint = "http://host:port"),
        Setting.Toggle("breaks", "Radio breaks", default = true),
        Setting.Action("forget", "Forget heard breaks"),
    )

    override suspend fun onAction(key: String) {
        if (key == "forget") host.heardFile().delete()
    }
}

/** What the parts share: the plugin context and the server's tab-separated lines. */
class Host {
    lateinit var context: PluginContext

    val server: String get() = context.settings["server"] ?: error("no server set")

    suspend fun rows(url: String): List<List<String>> {
        val response = context.http.get(url)
        if (!response.isSuccessful) error("$url returned ${response.code}")
        return response.text().lines().filter { it.isNotBlank() }.map { it.split('\t') }
    }

    fun heardFile() = java.io.File(context.storage.filesDir, "heard.txt")
}
