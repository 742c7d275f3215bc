package unnamed

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.openDyla
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryBackupPartTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun favouritesAndSourcedPlaylistsGoIntoTheBackupAndUnmatchedUrlsWaitForTheNext() = runBlocking<Unit> {
        val db = openDyla(context)
        val settings = SettingsRepository(context)
        settings.dataStore.edit { it[SettingsRepository.favoriteIdsKey] = "5,https://radio.example/a.mp3,https://youtu.be/x" }
        PlaylistStore(context).savePlaylists(listOf(
            Playlist2("p1", "Imported", emptyList(), 1, "https://lists.example/p1", "fa-list"), Playlist2("p2", "Mine", emptyList(), 2)))
        val part = FavoritesRepository(context, db.podcastDao(), db.trackDao(), db.newsDao(), settings, PlaylistStore(context))
        val dir = folder.newFolder()

        // Library tracks by id, other favourites by URL (YouTube left out), playlists that came from a URL.
        part.write(dir)
        fun backup() = Json.decodeFromString(LibraryBackup.serializer(), File(dir, "library.json").readText())
        assertEquals(setOf(5L), backup().favoriteEpisodeIds)
        assertEquals(listOf("https://radio.example/a.mp3"), backup().favoriteUrls)
        assertEquals(listOf(PlaylistBackup("p1", "Imported", "fa-list", "https://lists.example/p1")), backup().playlists)

        // Restored where no track has that URL: kept, and written into the next backup.
        File(dir, "library.json").writeText("""{"favoriteEpisodeIds":[],"favoriteUrls":["https://other.example/b.mp3"]}""")
        assertEquals("0 of 1 favourite", part.restore(dir))
        part.write(dir)
        assertEquals(listOf("https://other.example/b.mp3", "https://radio.example/a.mp3"), backup().favoriteUrls)
        db.close()
    }
}
