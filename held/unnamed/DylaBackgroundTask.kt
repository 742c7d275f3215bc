/*
 * Dispatches on a one-byte task id to one of many small jobs: encoding a thumbnail, opening a chat
 * and prefetching its media, reading a gzipped catalog, starting audio worker coroutines, sending
 * a sealed relay message, scoring audio alignment, loading a match index, recording removed ids
 * and queueing downloads. run casts target, argument and receiver to the types each id expects, so
 * a mismatched pair fails with a ClassCastException. The helpers keep no state of their own; any
 * state they change lives in the objects passed in, such as the fetcher's worker scope, the
 * session's last-send time or the collector's values.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.speech.tts.TextToSpeech
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import kotlin.text.Charsets

class DylaBackgroundTask(
    private val taskId: Byte,
    private val target: Any? = null,
    private val argument: Any? = null,
) {
    /**
     * Builds the thumbnail task: id 1, with the session manager as target and the Uri as argument.
     */
    constructor(rc: LinkSessionManager, uri: Uri) : this(1, rc, uri)

    /**
     * Only ids 6, 10, 13 and 15 read receiver. Any id outside 0 to 17, negatives included, falls
     * to loadMatches.
     */
    suspend fun run(receiver: Any?): Any? {
        return when (taskId.toInt()) {
            0 -> fetchRelayList(rc = target as LinkSessionManager)  // LinkSessionTasks.kt holds its lines
            1 -> renderThumbnail(
                rc = target as LinkSessionManager,
                uri = argument as Uri,
            )
            2 -> attachToSession(argument as MediaStore2, target as ChatContact)
            3 -> (argument as AudioFetcher).store.find((target as Track).id)
            4 -> gzipCacheName(argument as AudioFetcher, target as AudioChunk)
            5 -> readCatalog(target as File)
            6 -> startAudioJobs(receiver as CoroutineScope, target as AudioFetcher)
            7 -> (argument as TrackResolver).store.find((target as Track).id)
            // Any failure from verify is swallowed, and the branch yields Unit.
            8 -> (target as Validator).let { validator -> runCatching { Validator.verify(validator) }.let { } }
            9 -> {
                val service = (argument as YoutubeResolver).service
                val id = (target as EpisodeDto).id
                TimeLimits.runWithin(30000L, ServiceTask(id, service, 4))
            }
            10 -> {
                val cityLocation = target as CityLocation
                (receiver as ValueCollector).run {
                    set(LocationKeys.NAME, cityLocation.name)
                    set(LocationKeys.REGION, cityLocation.region)
                    set(LocationKeys.COUNTRY, cityLocation.country)
                    set(LocationKeys.LATITUDE, cityLocation.latitude)
                    set(LocationKeys.LONGITUDE, cityLocation.longitude)
                }
                // Makes the branch yield Unit rather than the result of the last set call.
                Unit
            }
            // Any exception from shutdown is swallowed.
            11 -> (target as TextToSpeech).let { textToSpeech -> runCatching { textToSpeech.shutdown() }.let { } }
            12 -> sendRelayMessage(argument as HttpCallPayload, target as MessageLink)
            13 -> markRemoved(
                receiver as ValueCollector,
                target as Collection<Number>,
            )
            14 -> runAll(downloadRegistry = target as DownloadRegistry, keys = argument as List<String>)
            15 -> (target as RepositoryJob).let { repositoryJob ->
                val scope = receiver as CoroutineScope
                // Both jobs run concurrently in the caller's scope, and the branch returns the Job
                // from the second launch.
                scope.launch(block = RepositoryJobTask(repositoryJob, null, 2))
                scope.launch(block = RepositoryJobTask(repositoryJob, null, 3))
            }
            16 -> rangeScore(argument as AudioData, target as AudioData)
            17 -> {
                // When the decoder returns null, the branch returns null instead of building an
                // aligner.
                val samples = (argument as MatchCache).decoder((target as File).path, 30000L)
                if (samples != null) AudioAligner.fromSamples(samples) else null
            }
            else -> loadMatches(target as MatchCache)
        }
    }

    /**
     * Encodes to lossy WebP on API level R and above and to JPEG below, both at quality 80. Any
     * failure in decoding, writing or encoding turns into a null result. The mime field receives
     * only the bare extension.
     */
    private suspend fun renderThumbnail(rc: LinkSessionManager, uri: Uri): Any? = rc.context.let { context ->
            val tmpDir = File(rc.mediaCache.rootDir, "tmp")
            tmpDir.mkdirs()
            runCatching {
                val bitmap = ImageDecoder.decodeBitmap(
                        ImageDecoder.createSource(context.contentResolver, uri),
                    ) { decoder, _, _ -> decoder.isMutableRequired = false }
                try {
                    tmpDir.mkdirs()
                    val webp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    val extension = if (webp) "webp" else "jpg"
                    // The nanoTime suffix keeps files from separate calls from overwriting each
                    // other.
                    val out = File(tmpDir, "out-${System.nanoTime()}.$extension")
                    BufferedOutputStream(FileOutputStream(out), 8 * 1024).use { stream ->
                        val format =
                            if (webp) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.JPEG
                        // A false return from compress throws, so runCatching yields null instead
                        // of an image.
                        if (!bitmap.compress(format, 80, stream)) error("could not encode")
                    }
                    OutputImage(
                        file = out,
                        mime = extension,
                        width = bitmap.width,
                        height = bitmap.height,
                        palette =
                        bitmap.toPreviewString(),
                        )
                } finally {
                    // This runs only after OutputImage has read the width, height and preview
                    // string, so the bitmap is still usable at that point.
                    bitmap.recycle()
                }
            }.getOrNull()
        }

    /**
     * currentChatId is set even when the id is null, which clears it. Opening the chat and
     * prefetching happen only for a non-null id.
     */
    private suspend fun attachToSession(chats: MediaStore2, contact: ChatContact): Any {
            val jid = contact.id
            val store = chats.session
            store.currentChatId = jid
            if (jid != null) {
                store.openChat(jid)
                prefetchFreshImages(store, jid)
            }
            return Unit
        }

    // Queues the last 30 incoming media items of the chat that are neither stored nor pending.
    private fun prefetchFreshImages(store: LinkSessionManager, jid: String) {
        val cache = store.mediaCache
        val contact =
            store.contacts.value.firstOrNull { it.id == jid } ?: return
        val conversation = store.conversations.conversationFor(jid)
        val pending =
            conversation.messages.asStateFlow().value
                .filter { message ->
                    val media = message.media
                    !message.isOutgoing && media != null && !cache.isStored(media) &&
                        cache.pending.value[media.key] == null
                }
        // Each request gets a copy of the media, along with the tag "resume" and 4000L.
        pending.takeLast(30).forEach { store.requestMedia(contact, it.media!!.copy(), "resume", 4000L) }
    }

    /**
     * Creates the cache directory but not the file. Only the path is returned, with a name derived
     * from the chunk id.
     */
    private suspend fun gzipCacheName(audio: AudioFetcher, chunk: AudioChunk): Any = audio.cacheDir.let { cacheDir ->
            cacheDir.mkdirs()
            File(cacheDir, "in-${chunk.id}.gz")
        }

    /**
     * Inflates the whole file into memory, then decodes it as a list of songs. A missing file, bad
     * gzip data, an oversize file or bad JSON all give null.
     */
    private suspend fun readCatalog(file: File) = runCatching {
            GZIPInputStream(
                    BufferedInputStream(FileInputStream(file), DEFAULT_BUFFER_SIZE),
                )
                .use { gunzip ->
                    val out = ByteArrayOutputStream()
                    val chunk = ByteArray(64 * 1024)
                    while (true) {
                        val count = gunzip.read(chunk)
                        if (count < 0) break
                        out.write(chunk, 0, count)
                        // The size is checked after each write, so the buffer can grow past 64 MiB
                        // by less than one 64 KiB read before this throws.
                        if (out.size() > 64L * 1024 * 1024)
                            throw IOException("catalog too large")
                    }
                    AudioFetcher.catalogJson.decode(
                        ArrayListCodec(Song.serializer()),
                        out.toByteArray().decodeToString(),
                    )
                }
        }.getOrNull()

    /**
     * workerScope is set before any launch, so the jobs started below run against the scope
     * already stored. Returns the Job of the stream task.
     */
    private suspend fun startAudioJobs(scope: CoroutineScope, fetcher: AudioFetcher): Any? {

        fetcher.workerScope = scope
        scope.launch(block = FetcherTask(10, fetcher, null))
        scope.launch(block = FetcherTask(11, fetcher, null))
        scope.launch(block = DeferredTask(fetcher, null, 2))
        scope.launch(block = PollTask(fetcher, null))
        return scope.launch(block = StreamTask(fetcher, null))
    }

    private suspend fun sendRelayMessage(payload: HttpCallPayload, session: MessageLink): Any {
        val plaintext =
            ApiClient.json.encode(HttpCallPayload.serializer(), payload).toByteArray(Charsets.UTF_8)
        // The payload is serialized to UTF-8 JSON and sealed with the session key under the label
        // "session". It travels inside an envelope that carries the session id.
        val sealed = Crypto.instance.seal(session.sessionKey, plaintext, "session")
        val request = RequestBuilder()
        request.url(session.endpoint("send"))
        request.method(
            "POST",
            RequestBodies.create(
                session.json.encode(RelayEnvelope.serializer(), RelayEnvelope(session.sessionId, sealed)),
                session.mediaType,
            ),
        )
        val response = HttpCall(session.httpClient, DownloadRequest(request)).execute()
        // use closes the response whether or not the status was a success. Any non-success code
        // throws here, so lastSendNanos is updated only after a successful send.
        response.use { if (!it.isSuccessful) throw IOException("Co. relay send answered ${it.code}") }
        session.lastSendNanos = System.nanoTime()
        return Unit
    }

    /**
     * best starts at 1.0, so a shift is taken only when its mismatch is below 1.0. If none is, the
     * shift stays 0.
     */
    private suspend fun rangeScore(a: AudioData, b: AudioData): Any {
        var bestShift = 0
        var best = 1.0
        // Coarse search over even shifts, then refine around the best one.
        for (shift in -172..172 step 2) {
            val score = AudioAligner.mismatch(a, b, 861, shift)
            if (score < best) {
                best = score
                bestShift = shift
            }
        }
        // This pass also rescores bestShift itself, but the strict comparison keeps it unless a
        // neighbour is strictly better.
        for (shift in bestShift - 2..bestShift + 2) {
            val score = AudioAligner.mismatch(a, b, 861, shift)
            if (score < best) {
                best = score
                bestShift = shift
            }
        }
        // For example, with 1000 and 900 samples, a shift of 10 gives min(990, 900) = 900, and a
        // shift of -10 gives min(1000, 890) = 890.
        val overlap = minOf(a.samples.size - maxOf(bestShift, 0), b.samples.size - maxOf(-bestShift, 0))
            .coerceAtLeast(0)
        // The offset uses the negated shift, so a shift of 10 becomes (-10 × 23.222…) = -232.
        return AlignmentResult(
            best,
            (-bestShift * 23.222060957910013).toLong(),
            (overlap * 23.222060957910013).toLong(),
            )
    }

    /**
     * Fills cache.entries straight from the JSON index. An object holding "missing" becomes a
     * MissingMatch; any other needs "v", with the remaining fields falling back to
     * optString/optLong/optDouble defaults. The caller gets the Result itself, and entries read
     * before a failure stay in the map.
     */
    private suspend fun loadMatches(cache: MatchCache) = runCatching {
                val root = JSONObject(cache.indexFile.readText())
                val keys = root.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = root.getJSONObject(key)
                    cache.entries[key] =
                        if (value.has("missing")) MissingMatch(value.getLong("missing"))
                        else FoundMatch(VideoMatch(value.getString("v"), value.optString("t"), value.optString("c"), value.optLong("d"), value.optDouble("ber"), value.optLong("off")))
                }
            }

    /**
     * Joins the new ids to the stored set. Each id passes through toLong first, so 3.9 is stored
     * as "3", and repeated ids collapse into one.
     */
    private suspend fun markRemoved(collector: ValueCollector, ids: Collection<Number>): Any {
        val current = collector.get(HistoryKeys.REMOVED_IDS) ?: emptySet()
        collector.update(
            HistoryKeys.REMOVED_IDS,
            current + ids.map { it.toLong().toString() },
        )
        return Unit
    }

    /**
     * Skips repeated keys, keys with no segments and keys already in the index. Only sizes from 1
     * up to 16777215 are enqueued, so a size of 0 or 16777216 is skipped.
     */
    private suspend fun runAll(downloadRegistry: DownloadRegistry, keys: List<String>) = keys.distinct().forEach { key ->
            val index = downloadRegistry.index
            val parts = DownloadRegistry.segments(key)
            if (parts.isEmpty() || index.contains(parts)) return@forEach
            val size = index.sizeOf(parts)
            if (size in 1L until 16777216L) downloadRegistry.enqueue(key)
        }
}
