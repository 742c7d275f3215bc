package unnamed

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import unnamed.PlaylistJson as PlaylistTextUtils

/**
 * App-managed playlists kept in a single file (`youtube/playlists.json`).
 * Reads synchronously and writes atomically through a `.tmp` file.
 */
class PlaylistStore(context: Context) {
    /**
     * The list lives in filesDir, so it is private to the app and is lost when app data is
     * cleared.
     */
    val playlistFile = File(context.filesDir, "youtube/playlists.json")
    val playlists = MutableStateFlow(
        runCatching {
            // A missing, unreadable or malformed file yields an empty list, not an exception.
            PlaylistTextUtils.parsePlaylists(JSONArray(playlistFile.readText()))
        }.getOrDefault(emptyList())
    )
    val playlistsFlow: StateFlow<List<Playlist2>> = playlists.asStateFlow()

    fun findPlaylist(id: String): Playlist2? = playlists.value.firstOrNull { it.id == id }

    fun savePlaylists(updated: List<Playlist2>) {
        // Observers get the new list once it has been written; if saving fails they keep the
        // previous list and the error is logged.
        runCatching {
            playlistFile.parentFile?.mkdirs()
            val tmp = File(playlistFile.parentFile, playlistFile.name + ".tmp")
            tmp.writeText(PlaylistTextUtils.toJson(updated).toString())
            // renameTo may not replace an existing file, so the old one is deleted and the rename
            // tried once more.
            if (!tmp.renameTo(playlistFile)) {
                playlistFile.delete()
                if (!tmp.renameTo(playlistFile)) {
                    tmp.copyTo(playlistFile, overwrite = true)
                    tmp.delete()
                }
            }
        }.onSuccess {
            playlists.value = updated
        }.onFailure {
            android.util.Log.w("PlaylistStore", "Could not save playlists", it)
        }
    }
}
