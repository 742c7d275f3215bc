/*
 * Identifies an episode by plugin id and episode id, joined as "pluginId:id".
 */
package unnamed

import com.garmetix.plugin.api.PodcastEpisode

data class EpisodeKey(val pluginId: String, val info: PodcastEpisode) {
    val key: String get() = "$pluginId:${info.id}"

    fun key() = key

    override fun toString(): String = "Episode(pluginId=$pluginId, info=$info)"
}
