package unnamed

import android.content.Context
import androidx.work.WorkManager
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.first

/** The plugin that offered to import a link, and the name shown for it. */
data class ResolvedLink(val name: String, val label: String)

/** Progress of the running import: the current item of [total], [percent] of it done. */
data class ImportProgress2(
    val title: String,
    val label: String,
    val current: Int,
    val total: Int,
    val percent: Float,
)

typealias ImportProgressState = ImportProgress2

/** How the last import ended, as LinkImportWorker posts it. */
data class ImportState(
    val playlistTitle: String,
    val message: String,
    val current: Int,
    val total: Int,
    val progress: Float,
    val done: Boolean = false,
    val failed: Boolean = false,
    val outcome: String? = null,
    val failedTracks: Int = 0,
)

/** The import log: one line per event, appended to filesDir/imports.log. */
class BufferChunk(context: Context) {
    private val file = File(context.filesDir, "imports.log")

    fun writeLine(line: String) {
        file.appendText("${System.currentTimeMillis()} $line\n")
    }
}

/** Waits until the import [id] has finished, then clears its progress. */
suspend fun WorkManager.awaitImport(id: UUID, imports: LinkImportViewModel) {
    getWorkInfoByIdFlow(id).first { it == null || it.state.isFinished }
    imports.clearProgress()
}
