package unnamed

// Not of the first commit: the file relay's client (chunked, sealed files on relay/{id}/chunk/{n}),
// written from its callers (MediaUploadCache, MediaRelayCopy, the hub's file routes, the relay
// session). The first commit's RelayChunkLoader, uploadChunk, RetryPieceLoader and PieceWriter do
// the same steps inside R8-merged classes that stay held.

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ForbiddenException : IOException("Co. relay refused the key")

/**
 * Files on the relay under [label], sealed with [key]: each piece carries the file's size before its
 * bytes, [parallel] pieces move at a time.
 */
class ChunkedDownload(val api: ApiClient, val key: ByteArray, val label: String, val parallel: Int) {
    val chunkSize = 256 * 1024

    /** The relay id of a file: nobody without the key can find it. */
    fun buildLabel(name: String): String = Crypto.mailboxId("$label $name", key)

    private fun pieceUrl(name: String, index: Int) = api.endpoint("relay/${buildLabel(name)}/chunk/$index")

    /** Runs [body] for each piece index from [first] below [count], on up to [parallel] coroutines. */
    private suspend fun inParallel(first: Int, count: Int, body: suspend (Int) -> Unit) = coroutineScope {
        val next = AtomicInteger(first)
        List(parallel.coerceIn(1, count)) {
            async {
                while (true) {
                    val index = next.getAndIncrement()
                    if (index >= count) break
                    body(index)
                }
            }
        }.awaitAll()
    }

    /** Puts [file] on the relay as [name] for [ttl] seconds. */
    suspend fun file(file: File, name: String, ttl: Int, onProgress: (Long) -> Unit) = withContext(Dispatchers.IO) {
        val size = file.length()
        val count = ((size + chunkSize - 1) / chunkSize).toInt().coerceAtLeast(1)
        val sent = AtomicLong(0)
        inParallel(0, count) { index ->
            val bytes = RandomAccessFile(file, "r").use { raf ->
                raf.seek(index.toLong() * chunkSize)
                ByteArray(minOf(chunkSize.toLong(), size - index.toLong() * chunkSize).toInt()).also { raf.readFully(it) }
            }
            val clear = ByteBuffer.allocate(8 + bytes.size).putLong(size).put(bytes).array()
            val body = Crypto.encrypt(key, clear, "file $name $index").toByteArray().toRequestBody(api.mediaType)
            val request = Request.Builder().url(pieceUrl(name, index) + "?ttl=$ttl").post(body).build()
            api.http.newCall(request).execute().use {
                when (it.code) {
                    200, 201, 409 -> Unit
                    403 -> throw ForbiddenException()
                    else -> throw IOException("Co. relay answered ${it.code}")
                }
            }
            onProgress(sent.addAndGet(bytes.size.toLong()))
        }
        Unit
    }

    /** One piece, or null while it is not there yet. */
    private fun piece(name: String, index: Int): ByteArray? {
        val request = Request.Builder().url(pieceUrl(name, index) + "?keep=1").build()
        val blob = api.http.newCall(request).execute().use {
            when (it.code) {
                200 -> it.body!!.string()
                404 -> return null
                403 -> throw ForbiddenException()
                else -> throw IOException("Co. relay answered ${it.code}")
            }
        }
        return Crypto.decrypt(blob, "file $name $index", key) ?: throw IOException("Piece $index of $name did not check out")
    }

    /** Waits up to [timeoutMs] for each piece; the size comes with the first piece when [size] is null. */
    suspend fun receive(name: String, size: Long?, file: File, onProgress: (Long) -> Unit, timeoutMs: Long = 45000L): Boolean =
        withContext(Dispatchers.IO) {
            suspend fun await(index: Int): ByteArray {
                var waited = 0L
                var step = 150L
                while (true) {
                    piece(name, index)?.let { return it }
                    if (waited >= timeoutMs) throw IOException("Piece $index of $name never arrived")
                    delay(step)
                    waited += step
                    step = (step * 2).coerceAtMost(1000L)
                }
            }
            val first = await(0)
            val total = ByteBuffer.wrap(first).getLong()
            if (size != null && total != size) return@withContext false
            val count = ((total + chunkSize - 1) / chunkSize).toInt().coerceAtLeast(1)
            val got = AtomicLong(0)
            file.parentFile?.mkdirs()
            RandomAccessFile(file, "rw").use { raf ->
                raf.setLength(total)
                fun write(index: Int, clear: ByteArray) {
                    val expected = minOf(chunkSize.toLong(), total - index.toLong() * chunkSize)
                    if (clear.size - 8L != expected) throw IOException("Piece $index has the wrong size")
                    synchronized(raf) {
                        raf.seek(index.toLong() * chunkSize)
                        raf.write(clear, 8, clear.size - 8)
                    }
                    onProgress(got.addAndGet(expected))
                }
                write(0, first)
                inParallel(1, count) { index -> write(index, await(index)) }
            }
            file.length() == total
        }
}

/** 4: deletes a file the friend no longer needs from the relay; failures are ignored. */
class ApiCallLambda(private val api: ApiClient, private val relayId: String, private val unused: Any?, private val kind: Int) :
    suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? {
        runCatching {
            val request = Request.Builder().url(api.endpoint("relay/$relayId/delete")).post(ByteArray(0).toRequestBody(api.mediaType)).build()
            api.http.newCall(request).execute().close()
        }
        return Unit
    }
}

/** The file relay is worth offering when the API answers its config. */
class ApiCheckRoutine(private val kind: Int, private val api: ApiClient, private val unused: Any?) :
    suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? {
        val request = Request.Builder().url(api.endpoint("config")).build()
        return ApiStatus(api.http.newCall(request).execute().use { it.isSuccessful })
    }
}

data class ApiStatus(val available: Boolean)

/** Sends a file by a file route (the relay) while the link is poor: kept there an hour. */
class RouteSendRoutine(
    private val route: ChunkedDownload,
    private val file: File,
    private val id: String,
    private val kind: Int,
    private val onProgress: (Long) -> Unit,
    private val unused: Any?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? = route.file(file, id, 3600, onProgress)
}
