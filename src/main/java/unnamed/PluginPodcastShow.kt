package unnamed

import com.garmetix.plugin.api.PodcastShow

/** A show with the id of the plugin that listed it; [key] is "<pluginId>:<showId>". */
data class PluginPodcastShow(val pluginId: String, val show: PodcastShow) {
    val key: String get() = "$pluginId:${show.id}"

    fun key() = key
}

typealias RawEpisode = PluginPodcastShow

typealias EpisodeRef = EpisodeKey
