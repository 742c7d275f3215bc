package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.openDyla
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastLibraryTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val feeds = LoopbackFeeds()
    private var directory: LocalCatalogServer? = null

    @After fun stop() { feeds.close(); directory?.stop() }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun followingLatestAndContinueListeningComeFromTheDatabase() = runBlocking<Unit> {
        feeds.files["/night.xml"] = rss("Night Shift", "Pilot", "Second")
        feeds.files["/moved.xml"] = "<html><body>Moved</body></html>"
        val id = ExamplePluginFiles.ID
        val (podcasts, server) = exampleDirectory(context, folder, feeds,
            "s1\tNight Shift\tAna\tnews\t${feeds.url("/night.xml")}", "s2\tMoved\tBo\tnews\t${feeds.url("/moved.xml")}")
        directory = server
        val db = openDyla(context)
        val library = EpisodeRepository(db.newsDao(), db.trackDao(), podcasts)

        // Following a show whose feed does not parse: Latest reports the failure.
        val moved = PodcastFollowEntity("$id:s2", id, "s2", "Moved", "Bo", null, feeds.url("/moved.xml"), 9)
        db.withTransaction(false, true) { c -> db.newsDao().secondaryCache.upsert(c, moved) }
        assertEquals("Not a podcast feed", library.fetchInScope(10).exceptionOrNull()?.message)

        // Unfollow it and follow the other show, as the podcasts screen writes them.
        db.withTransaction(false, true) { c ->
            c.prepare("DELETE FROM podcast_follow WHERE key = ?").use { it.bindText(1, moved.key); it.step() }
            db.newsDao().secondaryCache.upsert(c, PodcastFollowEntity("$id:s1", id, "s1", "Night Shift", "Ana", null, feeds.url("/night.xml"), 5))
        }
        assertEquals(listOf("Night Shift"), (library.followQuery.first() as List<PluginPodcastShow>).map { it.show.title })

        // Latest: the newest episodes of the followed shows.
        val latest = library.fetchInScope(10).getOrThrow() as List<EpisodeKey>
        assertEquals(listOf("$id:Second", "$id:Pilot"), latest.map { it.key })

        // Play the newest: it is saved, playback stores where it stopped, and it resumes there.
        val episode = latest.first()
        library.saveEpisode(episode)
        assertEquals(0L, library.getCachedBytes(episode.key))
        val row = db.newsDao().load(episode.key)!!
        db.withTransaction(false, true) { c -> db.newsDao().insert(c, row.copy(positionMs = 42_000, lastPlayedAtMs = 7)) }
        assertEquals(42_000L, library.getCachedBytes(episode.key))
        library.saveEpisode(episode)
        assertEquals(42_000L, library.getCachedBytes(episode.key))
        assertEquals(listOf(episode.key to 42_000L), (library.episodeQuery.first() as List<Pair<EpisodeKey, Long>>).map { it.first.key to it.second })
        val state = library.observeEpisodes(listOf(episode.key, "$id:none")).first()
        assertEquals(listOf(episode.key), state.keys.toList())
        assertEquals(60_000L, state.getValue(episode.key).durationMs)

        // Finished episodes leave Continue Listening and start again from the beginning.
        db.withTransaction(false, true) { c -> db.newsDao().insert(c, row.copy(positionMs = 42_000, finished = true)) }
        assertEquals(0L, library.getCachedBytes(episode.key))
        assertEquals(0, (library.episodeQuery.first() as List<*>).size)
        assertEquals(null, library.loadEpisode("$id:none"))
        assertEquals(null, library.getCachedFile(episode.key))
        db.close()
    }
}
