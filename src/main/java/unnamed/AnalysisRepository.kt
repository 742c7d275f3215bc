package unnamed

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.garmetix.engine.NativeAnalyzer
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import androidx.room.util.performSuspending
import unnamed.AnalysisDao as AnalysisStore

/**
 * Runs the native analysis engine over a file path or a content URI. A content
 * URI is resolved to a readable file when possible, otherwise it is copied to a
 * temporary file in the cache directory first.
 */
class AnalysisRepository internal constructor(
    private val context: Context,
    private val store: AnalysisStore,
    internal val analyzer: NativeAnalyzer,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * The number of permits is the core count clamped to 2..8. Twelve cores give 8, and one core
     * gives 2.
     */
    private val semaphore = Semaphore(Runtime.getRuntime().availableProcessors().coerceIn(2, 8))

    fun analyze(pathOrUri: String): AnalysisResult? {
        // Any string without the content scheme is passed to the analyzer as a file path.
        if (!pathOrUri.startsWith("content://")) {
            return analyzer.analyzeFile(pathOrUri)
        }
        val uri = runCatching { Uri.parse(pathOrUri) }.getOrNull()
            ?: return null
        // A failed query counts the same as having no path, and the code falls back to copying the
        // content.
        val resolvedFile = runCatching {
            context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Audio.Media.DATA),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // The DATA path is used only if it can be read. A null or unreadable path
                    // falls through to the copy.
                    cursor.getString(0)?.takeIf { File(it).canRead() }
                } else null
            }
        }.getOrNull()

        if (resolvedFile != null) {
            return analyzer.analyzeFile(resolvedFile)
        }

        var temp: File? = null
        try {
            temp = File.createTempFile("analysis-", ".tmp", context.cacheDir)
            // If no stream can be opened, the result is null. The finally block still deletes the
            // temp file.
            context.contentResolver.openInputStream(uri)?.use { input ->
                temp.outputStream().use { output -> input.copyTo(output) }
            } ?: return null
            return analyzer.analyzeFile(temp.absolutePath)
        } catch (e: Exception) {
            Log.w(TAG, "Could not analyse $pathOrUri", e)
            return null
        } finally {
            // Runs on every exit, including the early return, so no temp file is left in the
            // cache.
            temp?.delete()
        }
    }

    /** Where the worker runs reads and analyses. */
    val dispatcher: CoroutineDispatcher get() = ioDispatcher

    private val database get() = (store as AnalysisDao_Impl).database

    /** Content hashes that already have an analysis of the current schema. */
    suspend fun analysedTrackIds(): Set<String> = performSuspending(database, true, false, AnalysisQueries.AnalysedHashes)

    /** Analyses the file of the library track with content hash [id]; null when there is none or no result. */
    suspend fun generateForTrack(id: String): AnalysisEntity? {
        val track = performSuspending(database, true, false, AnalysisQueries.TrackFile(id)) ?: return null
        val result = withContext(ioDispatcher) { analyze(track.path) } ?: return null
        return AnalysisQueries.toEntity(id, track.sampleRateHz, result)
    }

    suspend fun update(entity: AnalysisEntity) {
        performSuspending(database, false, true, AnalysisQueries.Store(entity))
    }

    private companion object { const val TAG = "AnalysisRepository" }
}
