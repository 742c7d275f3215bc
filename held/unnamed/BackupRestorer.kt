/*
 * Restores each section of a backup folder in a fixed order: playlists, favourites, followed
 * podcasts, YouTube playlists, then settings, and skips any section whose file is absent. Each
 * section writes through a store reached via the BackupSyncer and appends a counted phrase to a
 * shared list, which is joined at the end. Sections don't read each other's results. Malformed
 * JSON makes the org.json constructor throw, which is not caught here, so the sections after it
 * are not run.
 */
package unnamed

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Restores a backup folder into local state: playlists, favourites,
 * followed podcasts, YouTube playlists and settings. Returns a summary
 * such as "2 playlists, 5 favourites", or null when nothing was restored.
 */
class BackupRestorer(
    private val repo: BackupSyncer,
    private val folder: File
) {
    suspend operator fun invoke(): String? {
        val parts = mutableListOf<String>()
        // Epoch seconds, used as the createdAt fallback and the insertAll timestamp. The podcast
        // section falls back to System.currentTimeMillis() directly, so its fallback is in
        // milliseconds.
        val now = System.currentTimeMillis() / 1000

        // Local playlists: those with a sourceId go through the source-keyed
        // upsert; the others reuse an existing playlist with the same source
        // and name, or are created.
        BackupSyncer.readTextIfExists(folder, "playlists.json")?.let { text ->
            val arr = JSONArray(text)
            var restoredCount = 0
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                val name = obj.optString("name").takeIf { it.isNotBlank() } ?: continue
                // org.json's optString returns the text "null" for a JSON null, so that value is
                // treated the same as a missing sourceId.
                val sourceId = obj.optString("sourceId").takeIf { it.isNotBlank() && it != "null" }
                val source = obj.optString("source", "local")
                // A missing "songs" array gives an empty list, and blank ids are dropped, so the
                // playlist can still be created with no songs.
                val songIds = obj.optJSONArray("songs")?.let {
                    (0 until it.length()).map { j -> it.optString(j) }.filter { s -> s.isNotBlank() }
                } ?: emptyList()

                val playlistId = when {
                    sourceId != null -> repo.remoteStore.upsertBySource(
                        PlaylistEntity(name = name, source = source, sourceId = sourceId, createdAt = obj.optLong("createdAt", now))
                    )
                    else -> repo.remoteStore.getBySourceName(source, name)?.id
                        ?: repo.remoteStore.create(
                            PlaylistEntity(name = name, source = source, sourceId = null, createdAt = obj.optLong("createdAt", now))
                        )
                }
                // Only a positive id gets songs inserted and counts toward the summary.
                if (playlistId > 0) {
                    // Add the backed-up songs to the playlist.
                    repo.remoteStore.insertAll(playlistId, songIds, now)
                    restoredCount++
                }
            }
            if (restoredCount > 0) parts += "$restoredCount playlist${if (restoredCount == 1) "" else "s"}"
        }

        // Favourites: union of the backup and the stored set.
        BackupSyncer.readTextIfExists(folder, "favorites.json")?.let { text ->
            val arr = JSONArray(text)
            // The set drops duplicates, so ["a","a","b"] counts as 2 favourites.
            val restoredIds = (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }.toSet()
            // The union is passed, so restoring only adds favourites and never removes ones
            // already stored.
            val mutation = repo.syncFavorites(
                restoredIds + (repo.prefs.getStringSet("favorites", emptySet()) ?: emptySet())
            )
            // Reports the backup's size, not how many were new. An empty backup adds a phrase only
            // if syncFavorites returned a positive count, which gives "0 favourites".
            if (mutation > 0 || restoredIds.isNotEmpty()) parts += "${restoredIds.size} favourite${if (restoredIds.size == 1) "" else "s"}"
        }

        // Followed podcasts: insert only keys we don't already follow.
        BackupSyncer.readTextIfExists(folder, "podcasts.json")?.let { text ->
            val arr = JSONArray(text)
            var inserted = 0
            val store = repo.playlistStore
            // The followed keys are read once, before any inserts, and skipping them makes a
            // repeated restore leave existing follows untouched.
            val existingKeys = store.getAllFollowed().mapTo(HashSet()) { it.key }
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                val key = obj.optString("key").takeIf { it.isNotBlank() } ?: continue
                if (key in existingKeys) continue
                // The isNull check is needed because optString would turn a JSON null into the
                // text "null".
                val artworkUrl = if (!obj.isNull("artworkUrl")) obj.optString("artworkUrl").takeIf { it.isNotBlank() } else null
                val feedUrl = if (!obj.isNull("feedUrl")) obj.optString("feedUrl").takeIf { it.isNotBlank() } else null
                store.follow(
                    PodcastFollowEntity(
                        key,
                        obj.optString("pluginId"),
                        obj.optString("showId"),
                        obj.optString("title"),
                        obj.optString("author"),
                        artworkUrl,
                        feedUrl,
                        obj.optLong("followedAt", System.currentTimeMillis())
                    )
                )
                inserted++
            }
            if (inserted > 0) parts += "$inserted podcast${if (inserted == 1) "" else "s"}"
        }

        // YouTube playlists — merge by (playlist-id, track-id) to avoid
        // re-adding the same video.
        BackupSyncer.readTextIfExists(folder, "youtube-playlists.json")?.let { text ->
            var added = 0
            val incoming = PlaylistTextUtils.parsePlaylists(
                JSONArray(text)
            )
            val store = repo.notifier
            // Locking the notifier keeps the read, the merge and the save together against other
            // code that locks the same object.
            synchronized(store) {
                val existing = store.playlists.value.associateBy { it.id }.toMutableMap()
                incoming.forEach { inPlaylist ->
                    val current = existing[inPlaylist.id]
                    if (current == null) {
                        existing[inPlaylist.id] = inPlaylist
                        // A playlist that isn't stored yet is taken whole, and every one of its
                        // tracks counts as added.
                        added += inPlaylist.tracks.size
                    } else {
                        val seenIds = current.tracks.map { t -> t.id }.toHashSet()
                        // HashSet.add returns false for an id already seen, which drops both
                        // stored tracks and repeats within the backup. With current [a,b] and
                        // incoming [b,c,c], only c is appended and added grows by 1.
                        val newTracks = inPlaylist.tracks.filter { t -> seenIds.add(t.id) }
                        if (newTracks.isNotEmpty()) existing[inPlaylist.id] = current.copy(tracks = current.tracks + newTracks)
                        added += newTracks.size
                    }
                }
                // Nothing is saved unless a track was added. The playlists are saved sorted
                // case-insensitively by name.
                if (added > 0) store.savePlaylists(existing.values.sortedBy { it.name.lowercase() })
            }
            if (added > 0) parts += "$added YouTube song${if (added == 1) "" else "s"}"
        }

        // Settings: the skin, then each listed preferences file. Entries with
        // an unknown type are skipped.
        BackupSyncer.readTextIfExists(folder, "settings.json")?.let { text ->
            val obj = JSONObject(text)
            val skin = obj.optString("skin").takeIf { it.isNotBlank() }
            if (skin != null) repo.idSaver.setSkin(skin)

            for (prefKey in BackupSyncer.youtubeSourceKeys) {
                val prefObj = obj.optJSONObject(prefKey) ?: continue
                // Mode 0 opens the named preferences file, and the file is created if it does not
                // exist yet.
                val prefs = repo.restoreFavorites.getSharedPreferences(prefKey, 0)
                val edit = prefs.edit()
                prefObj.keys().forEach { k ->
                    val entry = prefObj.optJSONObject(k) ?: return@forEach
                    // Each entry is {"t": type code, "v": value}. Restored keys overwrite current
                    // values, and keys absent from the backup are left as they are.
                    when (entry.optString("t")) {
                        "s" -> edit.putString(k, entry.optString("v"))
                        "i" -> edit.putInt(k, entry.optInt("v"))
                        "l" -> edit.putLong(k, entry.optLong("v"))
                        "f" -> edit.putFloat(k, entry.optDouble("v").toFloat())
                        "b" -> edit.putBoolean(k, entry.optBoolean("v"))
                        "ss" -> {
                            val arr = entry.optJSONArray("v")
                            if (arr != null) edit.putStringSet(k, (0 until arr.length()).map { idx -> arr.optString(idx) }.toSet())
                        }
                    }
                }
                // apply commits in memory at once and writes to disk in the background, with no
                // result to check.
                edit.apply()
            }
        }

        // An empty list joins to "", which becomes null so callers can tell that nothing was
        // restored.
        return parts.joinToString(", ").ifEmpty { null }
    }
}
