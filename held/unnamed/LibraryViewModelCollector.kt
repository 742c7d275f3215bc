/*
 * Feeds a PlayerViewModel's update sources into collector objects, each tagged with a small
 * integer, and can resume playback that a system kill interrupted. Each run method suspends for as
 * long as its collection lasts. runSessionCheck performs its IO check at most once per session
 * store.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LibraryViewModelCollector(private val viewModel: PlayerViewModel) {

    suspend fun runFavorites() {
        viewModel.favoritesSource.updates().collect(AnalysisResultCollector(viewModel, 0))
    }

    suspend fun runPlaylists() {
        viewModel.playlistsSource.updates().collect(ViewModelCollector(viewModel, 0))
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun runSessionCheck() {
        val sessionStore = viewModel.sessionStore
        val now = System.currentTimeMillis()
        // compareAndSet lets only the first caller run the IO check. Every later call sees false
        // and never resumes playback.
        val resumed = if (!sessionStore.checkStarted.compareAndSet(false, true)) {
            false
        } else {
            withContext(
                Dispatchers.IO,
                SessionCheckBlock(sessionStore, now, null) as suspend CoroutineScope.() -> Boolean
            )
        }
        if (resumed) {
            Log.i("LibraryViewModel", "Resuming the session a system kill interrupted")
            val playback = viewModel.playback
            val session = playback.session
            // With a live session, playback restarts directly. Otherwise resumePending is set
            // before connect() is called.
            if (session != null) {
                session.prepare()
                session.play()
            } else {
                playback.resumePending = true
                playback.connect()
            }
        }
    }

    suspend fun runRepository() {
        viewModel.repository.items.collect(ViewModelCollector(viewModel, 1))
    }

    suspend fun runPodcasts() {
        viewModel.podcastEvents.collect(ViewModelCollector(viewModel, 2))
    }

    /**
     * CancellationException is rethrown so that cancellation still propagates. Any other exception
     * ends the collection and marks loadState as FAILED.
     */
    suspend fun runGuarded() {
        try {
            viewModel.repository.items.collect(ViewModelCollector(viewModel, 3))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            viewModel.loadState.value = LoadStates.FAILED
        }
    }
}
