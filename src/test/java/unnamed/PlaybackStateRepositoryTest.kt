package unnamed

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackStateRepositoryTest {
    @Test
    fun savedQueueIsRestoredAndAnEmptyQueueRestoresNothing() = runBlocking {
        val repo = PlaybackStateRepository(ApplicationProvider.getApplicationContext())
        repo.savePlaybackState(listOf("h1", "h2"), 1, 1500L, true, false, 42L, listOf("p1"))
        assertEquals(
            SavedPlaybackState(listOf("h1", "h2"), 1, 1500L, true, false, 42L, listOf("p1")),
            repo.savedState.first(),
        )
        repo.savePlaybackState(emptyList(), 0, 0L, false, true, 43L, emptyList())
        assertNull(repo.savedState.first())
    }
}
