package unnamed

import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import org.json.JSONArray
import org.json.JSONObject

// The YouTube screen's state: where the menu is, its rows, and the saved playlists.

/** Where the YouTube menu is; each screen remembers the one it was opened [from]. */
sealed class MusicScreen {
    object Home : MusicScreen()
    object Playlists : MusicScreen()
    data class ViewVideo(val track: Song2, val from: MusicScreen) : MusicScreen()
    data class SaveTo(val track: Song2, val from: MusicScreen) : MusicScreen()
    data class NewPlaylist(val tracks: List<Song2>, val from: MusicScreen) : MusicScreen()
    data class Detail(val id: String, val name: String) : MusicScreen()
    data class EditPlaylist(val id: String, val name: String) : MusicScreen()
}

/** What the YouTube menu shows: its screen, rows, search, message and the name being typed. */
data class MusicScreenMenu(
    val screen: MusicScreen,
    val entries: List<VoiceEntry>,
    val search: SearchState,
    val message: String?,
    val name: String,
)

/** A menu row. */
data class VoiceEntry(
    val key: String,
    val title: String,
    val subtitle: String?,
    val trailingText: String?,
    val kind: EntryKind,
    val imageUrl: String?,
)

enum class EntryKind { Default, Navigation }

/** playlists.json: an array of playlists, each with its songs. */
object PlaylistJson {
    /**
     * Entries that are not objects, or that have a blank id, are dropped (playlists and songs).
     * A missing songs array counts as empty; missing texts read as "" and missing numbers as 0.
     */
    @JvmStatic
    fun parsePlaylists(array: JSONArray): List<Playlist2> = (0 until array.length()).mapNotNull { i ->
        val obj = array.optJSONObject(i) ?: return@mapNotNull null
        val id = obj.optString("id").takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val songs = obj.optJSONArray("songs") ?: JSONArray()
        Playlist2(
            id, obj.optString("name"),
            (0 until songs.length()).mapNotNull { j ->
                val song = songs.optJSONObject(j) ?: return@mapNotNull null
                val songId = song.optString("id").takeIf { it.isNotBlank() } ?: return@mapNotNull null
                Song2(songId, song.optString("title"), song.optString("channel"), song.optLong("durationMs"))
            },
            obj.optLong("createdAt"),
            obj.optString("sourceUrl").ifEmpty { null }, obj.optString("icon").ifEmpty { null },
        )
    }

    /** Writes the same keys parsePlaylists reads. */
    @JvmStatic
    fun toJson(list: List<Playlist2>): JSONArray = JSONArray().also { array ->
        for (playlist in list) {
            val songs = JSONArray()
            for (song in playlist.songs) {
                songs.put(JSONObject().put("id", song.id).put("title", song.title).put("channel", song.channel).put("durationMs", song.durationMs))
            }
            array.put(JSONObject().put("id", playlist.id).put("name", playlist.name).put("createdAt", playlist.createdAt).put("songs", songs)
                .putOpt("sourceUrl", playlist.sourceUrl).putOpt("icon", playlist.icon))
        }
    }
}

/** A YouTube track for the player: "yt:<id>" with its title, channel and length; [nonce] marks a fresh "play now". */
fun buildMediaItem(id: String, title: String, channel: String, durationMs: Long, nonce: String? = null): MediaItem =
    MediaItem.Builder()
        .setMediaId("yt:$id")
        .setMediaMetadata(
            MediaMetadata.Builder().setTitle(title).setArtist(channel).setDurationMs(durationMs.takeIf { it > 0 }).build(),
        )
        .setRequestMetadata(
            MediaItem.RequestMetadata.Builder().setExtras(nonce?.let { Bundle().apply { putString("nonce", it) } }).build(),
        )
        .build()
