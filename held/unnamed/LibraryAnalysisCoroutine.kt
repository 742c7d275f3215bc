/*
 * Consumes episodes from a channel, analyzes each one, and tallies the results in atomic counters.
 * For each episode it returns early if the worker is stopped or the coroutine is cancelled. It
 * then runs the analysis, counts the outcome, and saves a fresh progress snapshot.
 */
package unnamed

import android.util.Log
import com.garmetix.analysis.LibraryAnalysisWorker
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

// --- LibraryAnalysisCoroutine.kt ---
suspend fun runLibraryAnalysis(
    channel: Channel<EpisodeDto>,
    worker: LibraryAnalysisWorker,
    episodesPassed: AtomicInteger,
    episodesFailed: AtomicInteger,
    episodesAnalyzed: AtomicInteger,
    allEpisodes: List<EpisodeDto>,
    totalCandidates: Int
) {

    // The loop ends once the channel is closed and drained.
    for (episode in channel) {
        if (worker.isStopped) return
        currentCoroutineContext().ensureActive()

        val episodePassed = try {
            val repository = worker.analysisRepository
            // Runs the analysis block on the repository's dispatcher
            withContext(
                repository.dispatcher,
                EpisodeAnalysisBlock(repository, episode.name, episode.source, null)
                    as suspend CoroutineScope.() -> Boolean
            )
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not caught by the general Exception handler below and
            // counted as a failure.
            throw e
        } catch (e: Exception) {
            Log.w("LibraryAnalysisWorker", "Analysis failed for ${episode.name}", e)
            false
        }

        if (episodePassed) {
            episodesPassed.incrementAndGet()
        } else {
            episodesFailed.incrementAndGet()
        }

        // This runs after the pass or fail counter is updated, so every analyzed episode is
        // already counted in one of them.
        episodesAnalyzed.incrementAndGet()
        val progress = LibraryAnalysisWorker.buildProgress(
            episodesAnalyzed,
            allEpisodes,
            episodesPassed,
            totalCandidates,
            episodesFailed
        )
        worker.saveProgress(progress)
    }
}
