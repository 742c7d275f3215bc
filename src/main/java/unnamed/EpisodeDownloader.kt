/*
 * Downloads an episode into a sparse cache file with ranged HTTP requests, writing bytes at their
 * absolute offsets and recording each written span in entry.ranges. start launches streamLoop on
 * the IO dispatcher. streamLoop picks an offset from the activeResponse playhead or the next gap,
 * then calls openStream. openStream retries with the original or a refreshed URL and passes the
 * response to handleResponse, which checks status, type and ETag before copyBody streams the body.
 * copyBody can stop early so the loop chooses a new target. wantsPause, wakeChannel and
 * activeResponse are fields other code can set while the loop runs.
 */
package unnamed

import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Response as HttpResponse
import unnamed.Logger2 as Logger

class EpisodeDownloader(
    val client: HttpClient,
    val entry: RangeCacheEntry,
    val listener: ProgressListener,
    val scope: CoroutineScope,
    val policyProvider: () -> EngineParams,
    val urlRefresher: (suspend () -> String?)?,
    val requireRangeSupport: Boolean
) {
    companion object {
        /**
         * Captures start, end and total from a header such as "bytes 100-199/1000"; the total may
         * be "*", and only the start group is read in this class.
         */
        val CONTENT_RANGE = Regex("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)")
    }

    var job: Job? = null
    /**
     * Conflated, so several wake signals sent before the loop waits collapse into one receive.
     */
    val wakeChannel = Channel<Unit>(Channel.CONFLATED)
    val wantsPause = AtomicBoolean(false)
    @Volatile var activeResponse: Mp3Extractor? = null

    /**
     * Zero, negative or unchanged totals are ignored, so the listener is told only when the length
     * really changes.
     */
    fun applyLength(total: Long) {
        if (total > 0 && total != entry.contentLength) {
            entry.contentLength = total
            listener.onLengthKnown(total)
        }
    }

    /**
     * Writes with positional FileChannel calls, so the RandomAccessFile pointer is never moved and
     * the bytes land at startAbsolute onward.
     */
    suspend fun copyBody(resp: HttpResponse, file: RandomAccessFile, startAbsolute: Long) {
        val body = resp.body!!
        val source = body.byteStream()
        val buf = ByteArray(1024 * 64)
        var pos = startAbsolute
        val fileChannel = file.channel
        var flushed = startAbsolute
        var lastSave = 0L
        
        var reachedEof = false
        while (true) {
            currentCoroutineContext().ensureActive()
            
            val n = runInterruptible(Dispatchers.IO) { source.read(buf) }
            if (n < 0) {
                reachedEof = true
                break
            }
            
            var written = 0
            // A positional write may accept fewer bytes than offered, so it repeats until the
            // whole chunk is on disk.
            while (written < n) {
                written += fileChannel.write(ByteBuffer.wrap(buf, written, n - written), pos + written)
            }
            pos += n

            // Spans are recorded in steps of at least 64 KiB; e.g. from 0, after reads totalling
            // 70000 bytes the range 0-70000 is added and flushed becomes 70000.
            if (pos - flushed >= 64 * 1024) {
                if (pos > flushed) {
                    entry.ranges.addRange(flushed, pos)
                    listener.onRangeCached(flushed, pos)
                }
                // Counts bytes recorded since the last save, so metadata is persisted about every
                // 2 MiB rather than every chunk.
                lastSave += (pos - flushed)
                if (lastSave >= 2 * 1024 * 1024) {
                    entry.save()
                    lastSave = 0
                }
                flushed = pos
                
                val resp = activeResponse
                val playhead = resp?.currentPosition() ?: -1L
                
                // Stop when the playhead left this stream's window or the data ahead is already cached.
                if (playhead >= 0 && !entry.ranges.containsTimestamp(playhead) && (playhead < flushed || playhead > flushed + 256 * 1024)) break
                if (entry.ranges.containsTimestamp(flushed)) break
                // The ahead limit applies only while not paused and a player exists; with
                // startPosition 1000000 and aheadBytes 5000000, copying stops once pos reaches
                // 6000000.
                if (!wantsPause.get() && resp != null) {
                    val ahead = policyProvider().aheadBytes
                    if (ahead != null && (pos - resp.startPosition()) >= ahead) break
                }
            }
        }
        // Records the tail smaller than 64 KiB left when the loop ends by EOF or break.
        if (pos > flushed) {
            entry.ranges.addRange(flushed, pos)
            listener.onRangeCached(flushed, pos)
        }
        
        // Length is inferred from EOF only when the server never gave one and at least one byte
        // was read.
        if (reachedEof && pos > startAbsolute) {
            if (entry.contentLength < 0) {
                applyLength(pos)
            }
        }
        entry.save()
    }

    /**
     * Sends up to three requests, each run interruptibly on the IO dispatcher.
     */
    suspend fun openStream(offset: Long) {
        val tryUrl = entry.resolvedUrl ?: entry.url
        var resp = runInterruptible(Dispatchers.IO) {
            RequestTask(tryUrl, offset, this@EpisodeDownloader).invoke()
        }
        // The resolved address was rejected; fall back to the original one.
        if (resp.code in listOf(401, 403, 404, 410) && tryUrl != entry.url) {
            resp.close()
            entry.resolvedUrl = null
            val url = entry.url
            resp = runInterruptible(Dispatchers.IO) {
                RequestTask(url, offset, this@EpisodeDownloader).invoke()
            }
        }
        val refresher = urlRefresher
        // Runs after the fallback, so a rejected original URL is also refreshed; 404 is not
        // refreshed, and a null from the refresher ends streaming through StreamException.
        if (refresher != null && resp.code in listOf(401, 403, 410)) {
            resp.close()
            val fresh = refresher() ?: throw StreamException("The stream can't be reached any more")
            entry.url = fresh
            entry.resolvedUrl = null
            resp = runInterruptible(Dispatchers.IO) {
                RequestTask(fresh, offset, this@EpisodeDownloader).invoke()
            }
        }
        // use closes the response once handling finishes or throws.
        resp.use { handleResponse(it, offset) }
    }

    /**
     * 416 means the offset lies past the end; the offset becomes the length when none is known or
     * it exceeds the known one, bounding the gap search in streamLoop.
     */
    suspend fun handleResponse(resp: HttpResponse, requestedOffset: Long) {
        var effectiveOffset = requestedOffset
        when (resp.code) {
            200, 206 -> { }
            416 -> {
                Checks.rangeTotal(resp.header("Content-Range"))?.let { applyLength(it) }
                if (entry.contentLength < 0 || requestedOffset >= entry.contentLength) {
                    applyLength(requestedOffset)
                }
                return
            }
            404, 410 -> {
                throw StreamException("The episode is no longer available (${resp.code})")
            }
            401, 403 -> {
                throw StreamException("The episode can't be streamed (${resp.code})")
            }
            else -> {
                // Server-side and rate-limit codes raise an IOException, so streamLoop
                // waits out its backoff and asks again.
                if (resp.code in 500..599 || resp.code == 408 || resp.code == 429) {
                    Logger.error("The server answered ${resp.code}")
                    throw IOException("The server answered ${resp.code}")
                }
                throw StreamException("The episode can't be streamed (${resp.code})")
            }
        }
        val contentType = resp.body?.contentType()
        // Rejects any text type or html subtype, such as text/plain or application/xhtml+xml.
        if (contentType != null && (contentType.type == "text" || contentType.subtype.contains("html"))) {
            throw StreamException("That address is a web page, not audio")
        }
        // Stores the final URL after redirects so later requests try it first.
        entry.resolvedUrl = resp.request.url.toString()
        if (contentType != null) entry.mimeType = "${contentType.type}/${contentType.subtype}"
        if (resp.code == 206) {
            Checks.rangeTotal(resp.header("Content-Range"))?.let { applyLength(it) }
            val startByte = resp.header("Content-Range")?.let { range ->
                CONTENT_RANGE.find(range)
                    ?.groupValues?.get(1)?.toLongOrNull()
            }
            // The server may start at another byte than asked; writing follows its Content-Range
            // start.
            if (startByte != null) effectiveOffset = startByte
            val etag = resp.header("ETag")
            // A changed ETag means the cached bytes belong to an older version of the file.
            if (requireRangeSupport && etag != null && entry.etag != null && etag != entry.etag && entry.ranges.getTotalLength() > 0) {
                // Locks entry and then its ranges, clearing the range list, length, ETag, data
                // file and properties together.
                synchronized(this@EpisodeDownloader.entry) {
                    synchronized(this@EpisodeDownloader.entry.ranges) {
                        this@EpisodeDownloader.entry.ranges.value.clear()
                    }
                    this@EpisodeDownloader.entry.contentLength = -1
                    this@EpisodeDownloader.entry.etag = null
                    this@EpisodeDownloader.entry.resolvedUrl = null
                    runCatching {
                        java.io.RandomAccessFile(this@EpisodeDownloader.entry.dataFile, "rw").use { it.setLength(0) }
                    }
                    this@EpisodeDownloader.entry.propertiesFile.delete()
                }
                throw StreamException("The episode was updated; play it again")
            }
            if (etag != null) entry.etag = etag
        } else {
            // For a 200 the body length is the whole file's length.
            val cl = resp.body?.contentLength() ?: -1L
            if (cl > 0) applyLength(cl)
            resp.header("ETag")?.let { entry.etag = it }
            // A 200 carries the whole file even when a range was asked for: the bytes before the
            // offset are passed over, so writing goes on where the cache needs it.
            runInterruptible(Dispatchers.IO) { resp.body!!.source().skip(requestedOffset) }
        }
        entry.dataFile.parentFile?.mkdirs()
        java.io.RandomAccessFile(entry.dataFile, "rw").use { raf ->
            copyBody(resp, raf, effectiveOffset)
        }
    }

    /**
     * Runs until cancelled, the file completes, or a StreamException ends it.
     */
    suspend fun streamLoop() {
        var backoff = 1000L
        while (currentCoroutineContext().isActive) {
            if (entry.isComplete()) {
                entry.save()
                listener.onComplete()
                return
            }
            val resp = activeResponse
            val playhead = resp?.currentPosition() ?: -1L
            var target = when {
                // An uncached playhead is fetched first, so playback gets bytes at once.
                playhead >= 0 && !entry.ranges.containsTimestamp(playhead) -> playhead
                else -> {
                    val playheadPos = resp?.startPosition() ?: 0L
                    // Otherwise the next gap after the player's start is used, but it is dropped
                    // when it lies at least resumeBelowBytes ahead under an ahead limit; e.g.
                    // start 0, gap at 3000000, resumeBelowBytes 2000000 gives null.
                    entry.ranges.findNextMissing(playheadPos, entry.contentLength)?.let { t ->
                        if (!wantsPause.get() && resp != null) {
                            val params = policyProvider()
                            if (params.aheadBytes != null && (t - playheadPos) >= params.resumeBelowBytes) null else t
                        } else t
                    } ?: if (wantsPause.get() || resp == null) entry.ranges.findNextMissing(0, entry.contentLength) else null
                }
            }
            if (target == null) {
                // With nothing to fetch, it waits up to two seconds for a wake signal, then
                // re-checks.
                withTimeoutOrNull(2000) { wakeChannel.receive() }
                continue
            }
            try {
                openStream(target)
                backoff = 1000L
            } catch (e: StreamException) {
                entry.save()
                listener.onError(e.message ?: "The episode is no longer available")
                return
            } catch (e: IOException) {
                entry.save()
                delay(backoff)
                backoff = minOf(backoff * 2, 30_000L)
            }
        }
    }

    /**
     * Does nothing while an earlier job is still active.
     */
    fun start() {
        val existing = job
        if (existing != null && existing.isActive) return
        job = scope.launch(Dispatchers.IO) { streamLoop() }
    }
}
