package unnamed

import android.os.StatFs
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.workDataOf
import com.garmetix.engine.UnpluggedNative
import com.garmetix.playback.models.ModelDownloadWorker
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class PackDownloadTask(
    val model: UnpluggedPlayer,
    val title: String,
    val mode: EnsembleType,
    val url: String,
    val code: String,
    val label: String,
    val freeBytes: Long,
    val target: File,
) {
    suspend fun doWork(worker: ModelDownloadWorker): Any {
        val store = worker.store
        val packs = worker.inputData.getStringArray("packs")?.toList().orEmpty()
        val title = worker.inputData.getString("title") ?: "voice"
        val missing = packs.filterNot { store.hasPack(it) }
        // Nothing to fetch, so success comes before the space check and the notification.
        if (missing.isEmpty()) return ListenableWorker.Result.success()
        val catalog = store.catalog()
        val need = missing.sumOf { catalog.findPack(it).sizeBytes }
        // If free space can't be read, it counts as unlimited and the space check passes.
        val free = runCatching { StatFs(worker.applicationContext.filesDir.path).availableBytes }
            .getOrDefault(Long.MAX_VALUE)
        // Require 64 MiB of headroom beyond the packs themselves.
        if (free < need + 67108864L) {
            return ListenableWorker.Result.failure(
                workDataOf("error" to "Not enough space: needs ${(need + 67108864L) / 1000 / 1000} MB, ${free / 1000 / 1000} MB free")
            )
        }
        // Failing to go foreground is logged and the download still runs.
        val fgError = runCatching { worker.setForeground(worker.createForegroundInfo(0, need, title)) }.exceptionOrNull()
        if (fgError != null) {
            Log.w("ExampleModels", "Continuing without a foreground notification: ${fgError.message}")
        }
        val bytesDone = AtomicLong()
        val errors = ErrorThrowers()
        try {
            // Waits for every child download; a DownloadFailure from any of them ends up in the
            // catch below.
            coroutineScope {
                downloadBody(missing, worker, errors, catalog, bytesDone, need, title)
            }
        } catch (x: DownloadFailure) {
            Log.w("ExampleModels", "Download of $title failed (attempt ${worker.runAttemptCount + 1}): ${x.message}")
            // Retryable failures retry while fewer than 6 attempts have run. The log shows
            // attempts counted from 1.
            return if (x.retryable && worker.runAttemptCount < 6) {
                ListenableWorker.Result.retry()
            } else {
                ListenableWorker.Result.failure(workDataOf("error" to (x.message ?: "Download failed")))
            }
        }
        // Never report success while any requested pack is still missing.
        if (missing.any { !store.hasPack(it) }) {
            return ListenableWorker.Result.failure(workDataOf("error" to "Download stopped"))
        }
        return ListenableWorker.Result.success()
    }

    suspend fun download(bytesNeeded: Long) {
        // A cached result skips the native and install checks.
        if (model.loadCached(bytesNeeded, title, mode, null, url, code)) return
        if (!UnpluggedNative.isAvailable()) {
            model.postError(bytesNeeded, "Unplugged isn't in this build")
            return
        }
        if (!model.isInstalled()) {
            model.postError(bytesNeeded, "Download Unplugged first")
            return
        }
        val midi = model.songLibrary
        val pr = ProgressCallback2(model, bytesNeeded)
        // Fetch the song file on the IO dispatcher, then hand its path to the player.
        val file = withContext(Dispatchers.IO) {
            midi.fetchSong(url, pr)
        }
        model.renderSong(bytesNeeded, file.path, url, title, mode, code, label, freeBytes, target)
    }

}
