/*
 * Forwards connect and leave to LinkSessionManager and resolves a url to a local audio file:
 * fetchAudio tries the library record, then, under a per-url mutex, a saved m4a or mp3, then a
 * direct download with yt-dlp as fallback.
 */
package unnamed

import android.util.Log
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.ActionCallbacks as ChatContact

class SessionTask {
        // The hub holds connect's and leave's lines (LinkSessionManager.connect/leave).
        suspend fun connect(manager: LinkSessionManager, contact: ChatContact, onConnected: String) = manager.connect(contact, onConnected)

        suspend fun leave(manager: LinkSessionManager) = manager.leave()

        suspend fun fetchAudio(downloader: AudioDownloader, url: String, onStatus: (String) -> Unit): File? {
            require(videoIdRegex.matches(url)) { "not a video id" }

            val libraryId = withContext(Dispatchers.IO) { downloader.libraryDao.findBySourceUrl(url)?.id }
            // A library file is returned only if it is readable and non-empty; otherwise the fetch
            // continues.
            libraryId?.let { downloader.libraryDao.findById(it)?.filePath }?.let { path ->
                File(path).takeIf { it.canRead() && it.length() > 0 }?.let { return it }
            }

            // Callers with the same url share one mutex, so a waiting caller finds the file the
            // first one saved.
            val lock = downloader.fetchLocks.getOrPut(url) { Mutex() }
            return lock.withLock {
                listOf("m4a", "mp3")
                    .map { File(downloader.audioDir(), "$url.$it") }
                    .firstOrNull { it.length() > 0 }
                    ?.let { return@withLock it }

                try {
                    downloader.downloadDirect(url, onStatus)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so it stops the coroutine instead of triggering the
                    // yt-dlp fallback.
                    throw e
                } catch (e: Exception) {
                    Log.w("DylaYouTubeSave", "$url: direct fetch failed, trying yt-dlp: ${e.message}")
                    downloader.downloadWithYtDlp(url, onStatus)
                }
            }
        }
    }
