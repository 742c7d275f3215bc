/*
 * Runs one of nine suspend bodies chosen by kind, casting receiver, first and second to whatever
 * types that body needs, so a mismatched value fails with a ClassCastException. The bodies cover
 * launching a sender request, writing a gzipped JSON song list to the cache, asking for
 * notification permission, starting pairs of child coroutines, posting a relay delete, removing
 * voice packs, and resolving a playable audio format. Each branch's last expression is what invoke
 * returns.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Suspend body behind several coroutine launches; [kind] picks the body and
 * [receiver], [first] and [second] carry the values it works on.
 */
class TaskSuspendLambda(
    private val kind: Byte,
    private var receiver: Any?,
    private val first: Any?,
    private val second: Any?,
) {
    /**
     * The unchecked casts are the generic ones, such as ErrorSink<SenderRequest> and List<Song>.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(scope: CoroutineScope): Any? = when (kind.toInt()) {
        0 -> {
            // A null pending action launches nothing, and the branch still returns Unit.
            val pending = first as PendingAction?
            if (pending != null) {
                val launcher = second as ErrorSink<SenderRequest>
                // Any failure from launch is caught here, so it never leaves invoke.
                runCatching {
                    launcher.launch(SenderRequest(pending.pendingIntent.intentSender, null, 0, 0))
                }
            }
            Unit
        }

        1 -> {
            val self = receiver as AudioFetcher
            self.cacheDir.mkdirs()
            // For example, a first value of "abc" gives "abc.json.gz" inside cacheDir, which
            // mkdirs has just created if it was missing.
            val file = File(self.cacheDir, first as String + ".json.gz")
            // Closing the stream through use writes the gzip trailer; without the close, the file
            // would be left incomplete.
            GZIPOutputStream(file.outputStream().buffered()).use {
                it.write(
                    AudioFetcher.json.encode(ListOfSerializer(Song.serializer()), second as List<Song>)
                        .toByteArray()
                )
            }
            file
        }

        2 -> {
            val state = first as UiState2<*>
            // Below API 33 this is false, so no permission request is made there.
            val needsNotifications =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    (state.value as UiState).rows.any { it.action is OpenChat }
                } else {
                    false
                }
            // The request is launched only when some row's action is OpenChat and
            // POST_NOTIFICATIONS is not yet granted.
            if (needsNotifications &&
                (receiver as Context).checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                (second as ErrorSink<String>).launch(Manifest.permission.POST_NOTIFICATIONS)
            }

            Unit
        }

        3 -> {
            // Both children run in the caller's scope, and the branch returns the Job of the
            // second launch.
            scope.launch { BufferPoolLambda(0, null, first, second).invoke(this) }
            scope.launch { BufferPoolLambda(1, null, first, second).invoke(this) }
        }

        4 -> {
            val api = first as DownloadRequestHandler
            val relayId = second as String
            runCatching {
                val builder = RequestBuilder()
                builder.url(api.endpoint("relay/" + relayId + "/delete"))
                builder.method("POST", BodyFactory.create(ByteArray(0), api.mediaType))
                // The empty-body POST's response is closed at once and ignored, and any failure is
                // swallowed.
                HttpCall(api.client, HttpRequest(builder)).execute().close()
            }
            Unit
        }

        5 -> {
            // With UNDISPATCHED, each child runs in the current thread until it first suspends, so
            // the first child starts before the second is launched.
            val start = CoroutineStart.UNDISPATCHED
            scope.launch(start = start) { ParallelJobLambda(1, null, first, second).invoke(this) }
            scope.launch(start = start) { ParallelJobLambda(2, null, first, second).invoke(this) }
        }

        6 -> {
            // Removes the packs that no other listed language still needs and returns the bytes freed.
            val self = receiver as VoiceDownloadManager
            val lang = first as String
            val model = self.context
            val models = self.store
            // The submitted work covers every pack of lang, including packs that other languages
            // keep.
            WorkEnqueuer.getInstance(model).submit(Checks2.forPacks(VoiceDownloadManager.voicePacksFor(lang)))
            val otherLanguages =
                (second as ArrayList<String>).flatMap { VoiceDownloadManager.voicePacksFor(it) }.toSet()
            var freed = 0L
            // This is a set difference: if lang's packs are {a, b} and the others need {b}, only a
            // is removed.
            for (bundle in VoiceDownloadManager.voicePacksFor(lang) - otherLanguages) {
                // The index is reloaded for each bundle, and bundles missing from it are skipped.
                val pack = models.loadIndex().packs[bundle] ?: continue
                models.metadataFile(bundle).delete()
                for (voiceModelPack2 in pack.files) {
                    val file = models.fileFor(voiceModelPack2)
                    freed += file.length()
                    file.delete()
                    // The .verified and .part sidecars are deleted as well, but their sizes are
                    // not added to freed.
                    File(file.parentFile, file.nameWithoutExtension + ".verified").delete()
                    File(file.path + ".part").delete()
                }
                val directory = models.directoryFor(VoiceModelPack.parse(bundle))
                val names = directory.list()
                // list() returns null when the path is not a readable directory, and that case
                // leaves the path in place.
                if (names != null && names.isEmpty()) {
                    directory.delete()
                }
            }
            models.commit()
            freed
        }

        7 -> {
            scope.launch { TaskSuspendLambda2(1, null, first, second).invoke(this) }
            scope.launch { TaskSuspendLambda2(2, null, first, second).invoke(this) }
        }

        else -> {
            // Tries each player client in turn; the last failure becomes the error message.
            val self = receiver as YouTubeResolver
            val videoId = first as String
            val preference = second as String
            var reason: String? = null
            var resolved: FormatInfo? = null
            // The order of playerClients sets the priority, and the first client that passes every
            // check ends the loop.
            for ((client, params) in YouTubeResolver.playerClients) {
                val fetched = runCatching {
                    self.playerFetcher.fetchPlayer("https://www.youtube.com/watch?v=" + videoId, params)
                }
                val fetchError = fetched.exceptionOrNull()
                if (fetchError != null) {
                    reason = fetchError.message
                    continue
                }
                val playerJson = fetched.getOrThrow()

                val parsed = runCatching { PlayerParser.parseAudioContext(playerJson) }
                val parseError = parsed.exceptionOrNull()
                if (parseError != null) {
                    reason = parseError.message
                    continue
                }
                val video = parsed.getOrThrow()

                val best = PlayerParser.selectBestContext(video.formats, preference)
                if (best == null) {
                    reason = "$client: no audio"
                    continue
                }

                // probeEnd checks best.url against best.sizeBytes, and a false result moves on to
                // the next client.
                if (!YouTubeResolver.probeEnd(best.sizeBytes, best.url)) {
                    reason = "$client: its address stops short"
                    Log.w("DylaYouTube", videoId + ": " + client + "'s address stops short; trying the next client")
                    continue
                }
                Log.i("DylaYouTube", videoId + ": itag " + best.id + " via " + client)

                resolved = FormatInfo(
                    videoId,
                    best.id,
                    best.url,
                    best.context,
                    best.sizeBytes,
                    video.durationMs,
                    PlayerParser.parseExpirationTime(best.url) ?: (System.currentTimeMillis() + 3600000L),
                    video.title,
                    video.channel,
                )
                break
            }
            // reason holds the most recent failure; if playerClients is empty, the message is "no
            // playable audio".
            resolved ?: throw IOException(reason ?: "no playable audio")
        }
    }
}
