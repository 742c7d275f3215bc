/*
 * Accepts an incoming peer connection, admits it only if the remote id matches a stored contact,
 * and emits the connected peer as an event after a successful handshake. It also stores
 * JPEG-compressed photos under one lock per file name. Its third method returns a responder's
 * result only while an access flow reports ALLOWED, checking before, during and after the call.
 */
package unnamed

import computer.iroh.Incoming
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.CoLink as Connection2
import unnamed.CancelCallback as Callback

internal class IncomingConnectionHandler {

    suspend fun handle(node: IrohNode, incoming: Incoming) {
        val holder = node.audioHolder
        // Any failure while accepting or connecting drops the attempt silently.
        val connection = try { incoming.accept().connect() } catch (e: Throwable) { return }

        val remoteHex = connection.remoteId().toString()
        val chat = holder.findContact(remoteHex)
        // Unknown remote ids are closed with code 403 before any handshake; errors while closing
        // are ignored.
        if (chat == null) {
            try { connection.close(403L, "not a friend".encodeToByteArray()) } catch (e: Throwable) {}
            return
        }

        val peer = Connection2(node, connection, chat, initiator = false)
        // Any throwable from the handshake counts as a failed hello.
        val helloFailed = try { peer.connect(); false } catch (e: Throwable) { true }
        if (!helloFailed) {
            holder.updateLastSeen(System.currentTimeMillis(), chat.id)
            node._events.emit(peer)
            return
        }
        try { peer.close("hello failed") } catch (e: Throwable) {}
    }

    suspend fun store(name: String, bytes: ByteArray, cache: PhotoCache): Any? {
        if (name.isBlank()) return null
        // A blank name or failed compression returns null without touching the cache.
        val out = ImageCompressor.compressToJpeg(bytes) ?: return null

        // One lock per file name, created under the cache-wide lock.
        val mutex = cache.lock.withLock {
            cache.fileLocks.getOrPut(name) { Mutex() }
        }
        mutex.withLock {
            val file = File(cache.directory(), "$name.jpg")
            // A failed write returns null; withLock still releases the per-name lock.
            if (!PhotoCache.writeFile(file, out)) return null

            file.setLastModified(System.currentTimeMillis())
            cache.trim()
            return cache.load(file)
        }
    }

    suspend fun collect(
        scope: CoroutineScope,
        flow: Flow<AccessResult>,
        responder: Responder,
        callback: Callback,
    ): Any? {
        // The first emission must be ALLOWED, or the call fails before the responder runs.
        val first = flow.first { true }
        if (first != AccessResult.ALLOWED) throw AccessDeniedException(first)

        val denied = AtomicReference<AccessResult?>(null)
        // Watches for access being revoked while the responder runs.
        val job = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            flow.first { result ->
                if (result != AccessResult.ALLOWED) { denied.set(result); true } else false
            }
        }
        try {
            currentCoroutineContext().ensureActive()
            denied.get()?.let { throw AccessDeniedException(it) }
            val response = responder()
            currentCoroutineContext().ensureActive()
            denied.get()?.let { throw AccessDeniedException(it) }

            // A final read rejects the response if access is no longer ALLOWED at the end.
            val last = flow.first { true }
            if (last != AccessResult.ALLOWED) throw AccessDeniedException(last)
            return response
        } catch (e: CancellationException) { callback(); throw e }
        catch (e: Exception) {
            // If the watcher already saw a denial, that denial is thrown in place of the original
            // error.
            denied.get()?.let { throw AccessDeniedException(it) }
            throw e
        }
        finally { job.cancel() }
    }
}
