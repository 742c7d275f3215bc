package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.openDyla
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShowRegistryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun downloadedEpisodesGatherInTheirShowsPlaylist() = runBlocking<Unit> {
        val db = openDyla(context)
        val registry = ShowRegistry(db.podcastDao())
        val first = registry.register("Night Shift", "podcast:p", "s1", listOf("h1"), 100, null)!!
        // The same show again: same playlist, the repeated hash is not added twice, artwork arrives.
        assertEquals(first, registry.register("Night Shift", "podcast:p", "s1", listOf("h2", "h1"), 200, "file:///art.jpg"))
        assertNotEquals(first, registry.register("Other", "podcast:p", "s2", listOf("h3"), 300, null))
        assertEquals(listOf("h1", "h2"), DbRunner.runSuspending(db, true, false, LongQuery(first, 10)))
        assertEquals("file:///art.jpg", (DbRunner.runSuspending(db, true, false, LongQuery(first, 13)) as PlaylistEntity).artworkUri)
        db.close()
    }
}
