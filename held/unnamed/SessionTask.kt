package unnamed

import android.util.Log
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SessionTask {
        suspend fun connect(manager: LinkSessionManager, contact: ChatContact, onConnected: String) {
            // Cancel any pending dial before deciding how to reach this contact.
            manager.connectLock.withLock { manager.cancelPending() }

            // Claim incoming link and immediately reset it to null inside lock
            val incoming = manager.connectLock.withLock {
                val link = manager.incomingLink.takeIf { it?.peer()?.id == contact.id }
                // Cleared even when the link is from another peer, so that link is dropped.
                manager.incomingLink = null
                link
            }
            // A waiting link from this contact is accepted instead of dialing out.
            if (incoming != null) {
                manager.connectLock.withLock { manager.offerIncoming(incoming, outgoing = false) }
                return
            }

            manager.connectLock.withLock {
                manager.connectionFlow.value = LoadingState(contact = contact, startTimeMs = System.currentTimeMillis(), isOutgoing = true)
            }
            DebugLog.log('I', "joining ${contact.name} (${DebugLog.shortenTag(contact.id)})", null)

            // Stored so leave and cancelPending can stop the dial.
            manager.pendingJob = manager.scope.launch(block = DialPeerLambda(manager, contact, onConnected, null))
        }

        suspend fun leave(manager: LinkSessionManager) {
            manager.connectLock.withLock {
                val state = manager.connectionFlow.value
                // No link exists yet while loading, so cancelling returns straight to idle.
                if (state is LoadingState) {
                    manager.cancelPending()
                    DebugLog.log('I', "call cancelled", null)
                    manager.connectionFlow.value = IdleState.idle
                    return
                }
                manager.pendingJob?.cancel()
                manager.linkWatchJob?.cancel()
                manager.recoveryJob?.cancel()
                DebugLog.log('I', "left the session", null)
                val contact = (manager.connectionFlow.value as? ConnectedState)?.friend ?: (manager.connectionFlow.value as? LoadingState)?.contact
                // Errors closing the pending link are ignored so the reset below still runs.
                manager.activeLink?.close("left"); manager.pendingLink?.let { runCatching { it.close("left") } }
                manager.activeLink = null; manager.activeRoute = null
                manager.connectionFlow.value = if (contact != null) Failed(contact, "You left") else IdleState.idle
            }
        }

        suspend fun fetchAudio(downloader: AudioDownloader, url: String, onStatus: (String) -> Unit): File? {
            // The id also becomes the cached file name.
            require(videoIdRegex.matches(url)) { "not a video id" }

            val libraryId = withContext(Dispatchers.IO) { downloader.libraryDao.findBySourceUrl(url)?.id }
            libraryId?.let { downloader.libraryDao.findById(it)?.filePath }?.let { path ->
                File(path).takeIf { it.canRead() && it.length() > 0 }?.let { return it }
            }

            // One mutex per id, so a second caller waits and then finds the finished file.
            val lock = downloader.fetchLocks.getOrPut(url) { Mutex() }
            return lock.withLock {
                // Empty files count as missing; m4a is checked before mp3.
                listOf("m4a", "mp3")
                    .map { File(downloader.audioDir(), "$url.$it") }
                    .firstOrNull { it.length() > 0 }
                    ?.let { return@withLock it }

                try {
                    downloader.downloadDirect(url, onStatus)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("DylaYouTubeSave", "$url: direct fetch failed, trying yt-dlp: ${e.message}")
                    downloader.downloadWithYtDlp(url, onStatus)
                }
            }
        }
    }
