package unnamed

import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** One step of a library scan: started, a batch stored, or the final counts. */
sealed interface MusicScanStep

object ScanStarted : MusicScanStep

/** [done] of [total] changed files are stored. */
data class ScanProgress(val done: Int, val total: Int) : MusicScanStep

data class ScanResult(val added: Int, val updated: Int, val removed: Int) : MusicScanStep

object ScanSignals {
    val started: MusicScanStep = ScanStarted
}

/** Paths the scan never takes in: files under the fixed recorder and messenger folders. */
object MediaPaths {
    fun isIgnored(path: String): Boolean {
        val segments = path.lowercase(Locale.ROOT).split('/')
        return RecordingExclusions.allExcludedFolders.any { it.lowercase(Locale.ROOT) in segments }
    }
}

/**
 * The music library index: scans MediaStore's music into the tracks table ([MusicScanFlow]),
 * with the user's excluded folders and each file's tags.
 */
class TrackIndex(
    val query: AudioTrackQuery,
    val analyzer: AudioAnalyzer,
    val trackStore: TrackStore,
    val exclusions: RecordingExclusions,
    private val dispatcher: CoroutineDispatcher,
) {
    /** Scans once; [forceUpdate] re-reads files whose modification time is unchanged too. */
    fun scan(forceUpdate: Boolean = false): Flow<MusicScanStep> =
        flow { MusicScanFlow(this@TrackIndex, forceUpdate).run(this) }.flowOn(dispatcher)
}
