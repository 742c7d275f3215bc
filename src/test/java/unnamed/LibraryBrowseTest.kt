package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.openDyla
import com.garmetix.core.database.track
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryBrowseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun browseFavouritesAndPlaylistEdits() = runBlocking {
        val db = openDyla(context)
        db.trackDao().upsertAll(listOf(
            track(1, "h1", "Zebra").copy(artist = "Abba", album = "Gold"),
            track(2, "h2", "apple").copy(artist = "", album = "", genre = null),
            track(3, "h3", "Mango").copy(artist = "Abba", album = "Arrival"),
        ))
        val library = TrackLoader(db.trackDao())
        fun Map<String, List<EpisodeDto>>.titles() = mapValues { (_, songs) -> songs.map { it.title } }
        assertEquals(listOf("apple", "Mango", "Zebra"), library.search("").first().map { it.title })
        assertEquals(mapOf("Abba" to listOf("Mango", "Zebra"), "Unknown artist" to listOf("apple")), library.artists().first().titles())
        assertEquals(listOf("Arrival", "Gold", "Unknown album"), library.albums().first().keys.toList())
        assertEquals(listOf("Pop", "Unknown genre"), library.genres().first().keys.toList())

        // favourites in the order stored; an id no longer in the library is left out
        assertEquals(listOf("Mango", "Zebra"), library.favourites(flowOf(setOf(3L, 9L, 1L))).first().map { it.title })

        val playlists = LocalPlaylists(db.podcastDao())
        // a blank name makes no playlist
        assertNull(playlists.createPlaylist("  ", "local", null, listOf("h1"), 1, null))
        val id = playlists.createPlaylist("Road trip", "local", null, listOf("h3", "h1", "gone", "h3"), 2, null)!!
        // an entry whose track left the library is not listed
        assertEquals(listOf("Mango", "Zebra"), playlists.tracks(id).first().map { it.title })
        assertFalse(playlists.rename(id, " "))
        assertTrue(playlists.rename(id, "Holiday"))
        assertEquals(listOf("Holiday"), playlists.playlists().first().map { it.name })
        playlists.delete(id)
        assertEquals(emptyList<PlaylistEntity>(), playlists.playlists().first())
        assertEquals(emptyList<EpisodeDto>(), playlists.tracks(id).first())
        db.close()
    }
}
