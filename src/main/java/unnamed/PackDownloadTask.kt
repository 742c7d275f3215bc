/*
 * Plays a song through Unplugged. A cached result is reused if there is one; otherwise the code
 * checks that the native engine exists and is installed, downloads the song file with progress
 * reporting and passes its path to renderSong. Each failure posts an error keyed by bytesNeeded
 * and stops.
 */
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
    suspend fun download(bytesNeeded: Long) {
        // A true result means the cached song was handled, so no download runs.
        if (model.loadCached(bytesNeeded, title, mode, null, url, code)) return
        if (!UnpluggedNative.isAvailable) {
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
            midi.downloadM4a(url, pr)
        } ?: return model.postError(bytesNeeded, "That song couldn't be played unplugged")
        model.renderSong(bytesNeeded, file.path, url, title, mode, code, label, freeBytes, target)
    }

}
