/*
 * Writes a backup of the library into dir as JSON files: playlists with their songs, favorite
 * keys, followed podcasts, a copied playlist file and settings. Each flow is read once with
 * first(), so every section is a snapshot taken when it runs.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

class LibraryExportCoroutine(
    private val repository: FavoritesRepository,
    private val dir: File,
) {
    suspend fun export() {
        val remote = repository.remoteStore
        val settings = repository.idSaver

        JSONArray().apply {
            // Songs are fetched by each playlist's id, but the id itself is not written to the
            // export.
            remote.observePlaylists().first().forEach { pl ->
                put(
                    JSONObject()
                        .put("name", pl.name)
                        .put("source", pl.source)
                        .put("sourceId", pl.sourceId)
                        .put("createdAt", pl.createdAt)
                        .put("songs", JSONArray(remote.songs(pl.id)))
                )
            }
        }.toString().also { File(dir, "playlists.json").writeText(it) }

        // Favorite ids are looked up 500 at a time, so 1,200 ids make three findByIds calls of
        // 500, 500 and 200. The resulting keys are merged with the stored favorites set and
        // deduplicated.
        val favIds = settings.favoriteIdsFlow.first().toList()
        val favoriteEpisodes =
            favIds
                .chunked(500)
                .flatMap { chunk -> repository.videoLookup.findByIds(chunk) }
        (favoriteEpisodes.map { it.key } + (repository.prefs.getStringSet("favorites", emptySet()) ?: emptySet()))
            .distinct()
            .let(::JSONArray)
            .toString()
            .also { File(dir, "favorites.json").writeText(it) }

        JSONArray().apply {
            repository.playlistStore.allFollows().forEach { follow ->
                put(
                    JSONObject()
                        .put("key", follow.key)
                        .put("pluginId", follow.pluginId)
                        .put("showId", follow.showId)
                        .put("title", follow.title)
                        .put("author", follow.author)
                        .put("artworkUrl", follow.artworkUrl)
                        .put("feedUrl", follow.feedUrl)
                        .put("followedAt", follow.followedAtMs)
                )
            }
        }.toString().also { File(dir, "podcasts.json").writeText(it) }

        // The file is copied only if it exists; otherwise no youtube-playlists.json is written.
        repository.notifier.file.takeIf { it.exists() }?.copyTo(File(dir, "youtube-playlists.json"))

        JSONObject().apply {
            put("skin", settings.skinFlow.first())
            FavoritesRepository.youtubeSourceKeys.forEach { ds ->
                put(ds, JSONObject().apply {
                    // Each preference is written with a type tag (b, i, l, f, s, ss) beside its
                    // value. A Float is widened to Double, set members become strings, and values
                    // of any other type are left out.
                    repository.restoreFavorites.getSharedPreferences(ds, 0).all.forEach { (k, v) ->
                        when (v) {
                            is Boolean -> put(k, JSONObject().put("t", "b").put("v", v))
                            is Int -> put(k, JSONObject().put("t", "i").put("v", v))
                            is Long -> put(k, JSONObject().put("t", "l").put("v", v))
                            is Float -> put(k, JSONObject().put("t", "f").put("v", v.toDouble()))
                            is String -> put(k, JSONObject().put("t", "s").put("v", v))
                            is Set<*> -> put(k, JSONObject().put("t", "ss").put("v", JSONArray(v.map { value -> value.toString() })))
                        }
                    }
                })
            }
        }.toString().also { json -> File(dir, "settings.json").writeText(json) }
    }
}
