/*
 * Downloads podcast episodes through WorkManager and a shared stream cache, then publishes each
 * finished file to MediaStore and records it in the track, episode and playlist stores.
 * enqueueDownload saves the episode and schedules one unique worker per episode key, tagged so
 * episodeFlow can map WorkManager's state back to that key. downloadEpisode leases the cached
 * stream, forces a full download, forwards progress, and on completion runs storeEpisodeFile on
 * the IO dispatcher, releasing the lease on every path. storeEpisodeFile copies the file into a
 * pending MediaStore entry, then tags, analyzes and hashes it, stores the track, fetches the show
 * artwork and finally evicts the cached stream.
 */
package unnamed

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.garmetix.core.podcasts.PodcastDownloadWorker
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.DylaUiUtils.computeFileHash as hashFile
import unnamed.TagSuccess as WriteSuccess

class PodcastDownloadManager(
    val context: Context,
    val episodeRepository: EpisodeRepository,
    val cacheService: SharedResourceCache,
    val trackRepository: TrackStore,
    val playlistRepository: ShowRegistry,
    val tagEditor: TagWriter,
    val audioAnalyzer: AudioAnalyzer,
    val okHttpClient: OkHttpClient,
) {

    // Each podcast key's download job: waiting, running (with the worker's progress) or done;
    // failed and cancelled jobs are left out.
    val episodeFlow = WorkManager.getInstance(context)
        .getWorkInfosByTagFlow("dyla-podcast-download")
        .map { infos ->
            infos.filter { it.state != WorkInfo.State.FAILED && it.state != WorkInfo.State.CANCELLED }.mapNotNull { info ->
                val key = info.tags.firstOrNull { it.startsWith("podcast-key:") }?.removePrefix("podcast-key:") ?: return@mapNotNull null
                // A running job reports its "fraction" progress value, or 0f before the worker has
                // set one; enqueued or blocked jobs count as queued. If two jobs carry the same
                // key, toMap keeps the later one.
                key to when (info.state) {
                    WorkInfo.State.SUCCEEDED -> DownloadDone
                    WorkInfo.State.RUNNING -> DownloadProgress(info.progress.getFloat("fraction", 0f))
                    else -> DownloadQueued
                }
            }.toMap()
        }

    /**
     * The episode is saved before the work is queued. Under KEEP, a second call for a key that
     * still has unfinished work does nothing; a key whose earlier work has finished can be queued
     * again.
     */
    suspend fun enqueueDownload(episode: EpisodeRef) {
        episodeRepository.saveEpisode(episode)
        val k = episode.key
        WorkManager.getInstance(context).enqueueUniqueWork(
            "podcast-download|$k",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<PodcastDownloadWorker>()
                .setInputData(workDataOf("key" to k))
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("dyla-podcast-download")
                .addTag("podcast-key:$k")
                .build(),
        )
    }

    suspend fun storeEpisodeFile(
        episode: EpisodeRef,
        tempFile: File,
        contentType: String?,
    ) {
        val e = episode.info
        // The content type wins, with parameters after ';' ignored, so "audio/x-m4a; q=1" gives
        // ".m4a". An unknown or missing type falls back to the URL suffix before any query, so
        // ".../ep.AAC?t=1" gives ".m4a"; with no match the result is ".mp3".
        val ext = contentType?.substringBefore(';')?.trim()?.lowercase()?.let {
            when (it) {
                "audio/mpeg", "audio/mp3" -> ".mp3"
                "audio/mp4", "audio/aac", "audio/x-m4a", "audio/m4a" -> ".m4a"
                "audio/ogg", "audio/opus" -> ".ogg"
                else -> null
            }
        } ?: Regex("""\.(mp3|m4a|aac|ogg|opus)$""", RegexOption.IGNORE_CASE)
            .find(e.audioUrl.substringBefore('?'))?.value?.lowercase()
            ?.let { if (it == ".aac") ".m4a" else it } ?: ".mp3"
        val resolver = context.contentResolver
        val collection = MediaStore.Audio.Media.getContentUri("external_primary")
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, PathSanitizer.sanitize(e.title).ifBlank { "Episode" } + ext)
            put(MediaStore.Audio.Media.MIME_TYPE, mimeTypeForExtension(ext))
            put(MediaStore.Audio.Media.RELATIVE_PATH, PathSanitizer.baseDirectory + PathSanitizer.sanitize(e.showTitle).ifBlank { "Podcast" } + "/")
            put(MediaStore.Audio.Media.IS_PODCAST, 1)
            put(MediaStore.Audio.Media.IS_MUSIC, 0)
            // The entry stays pending while the bytes are copied in, and this flag is cleared only
            // after the copy completes.
            put(MediaStore.Audio.Media.IS_PENDING, 1)
        }
        val songUri = resolver.insert(collection, values) ?: error("Couldn't create the file")

        // Copy into the pending MediaStore entry; remove the entry again if that fails.
        try {
            resolver.openOutputStream(songUri)?.use { out -> tempFile.inputStream().use { it.copyTo(out) } } ?: throw IOException("Couldn't write the file")
            resolver.update(songUri, ContentValues().apply { put(MediaStore.Audio.Media.IS_PENDING, 0) }, null, null)
        } catch (e: Exception) { 
            // A failed delete is swallowed so that the original copy error is the one rethrown.
            runCatching { resolver.delete(songUri, null, null) }
            throw e 
        }

        val id = ContentUris.parseId(songUri)
        // The file path may be null; it is later used for hashing and as the stored location, with
        // the URI string as the fallback.
        val path = resolver.query(songUri, arrayOf(MediaStore.Audio.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }

        // A tagging failure is only logged and does not stop the store.
        when (val w = tagEditor.writeTags(songUri, TrackInfo(episode.info.title, e.showTitle, e.showTitle, e.showTitle, "Podcast"))) {
            is WriteSuccess -> {}
            else -> Log.w("dyla-podcast-download", "Could not tag $songUri: $w")
        }
        val a = runCatching { audioAnalyzer.analyze(songUri) }.getOrNull()
        val cached = path?.let(::File)?.takeIf(File::canRead)
        // Hashes the published file when its path is readable, otherwise the temp file it was
        // copied from.
        val h = if (cached != null) hashFile(cached) else hashFile(tempFile)
        val cols = resolver.query(songUri, arrayOf(MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED), null, null, null)?.use {
            if (it.moveToFirst()) it.getLong(0) to it.getLong(1) else null
        }
        // Duration uses the analyzer's value if it is positive, otherwise durationSec × 1000, so
        // 1800 s becomes 1,800,000 ms, and otherwise 0. Sample rate and channels default to 44100
        // and 2. Size and modified time fall back to the temp file length and the current time in
        // seconds.
        val e2 = EpisodeDto(id, h, songUri.toString(), path ?: songUri.toString(), e.title, e.showTitle, e.showTitle, e.showTitle, a?.durationMs?.takeIf { it > 0 } ?: ((e.durationSec?.toLong() ?: 0L) * 1000L), null, null, null, "Podcast", a?.sampleRate?.takeIf { it > 0 } ?: 44_100, a?.channels?.takeIf { it > 0 } ?: 2, a?.bitrate, mimeTypeForExtension(ext), cols?.first ?: tempFile.length(), cols?.second ?: (System.currentTimeMillis() / 1_000), 0, 0, null, null, null, null, 1)
        trackRepository.upsertAll(listOf(e2))
        episodeRepository.setDownloadedHash(h, episode.key)

        val r = e.artworkUrl?.let { url ->
            val rk = "${episode.pluginId}:${episode.info.showId}"
            // Characters outside the allowed set become underscores, so "p/x:show 1" becomes
            // "p_x_show_1".
            val safe = rk.replace(Regex("""[^A-Za-z0-9_.-]"""), "_")
            // Only https artwork is fetched; any other URL leaves the artwork null.
            if (!url.startsWith("https://")) null else {
                val dir = File(context.filesDir, "playlist-artwork").also { it.mkdirs() }
                val file = File(dir, "podcast-$safe.jpg")
                // A non-empty file already on disk is reused without another download.
                if (file.isFile && file.length() > 0) file.toURI().toString() else {
                    // The image is written to a ".part" file and renamed only if non-empty, so a
                    // partial download never looks complete. Any failure deletes it and yields
                    // null artwork without failing the store.
                    val partial = File(dir, "${file.name}.part")
                    runCatching {
                        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { check(it.isSuccessful) { "artwork ${it.code}" }; partial.outputStream().use { o -> it.body!!.byteStream().copyTo(o) } }
                        check(partial.length() > 0 && partial.renameTo(file))
                        file.toURI().toString()
                    }.onFailure { partial.delete() }.getOrNull()
                }
            }
        }
        // The show name is capped at 120 characters, and the entries list holds only this
        // episode's hash.
        playlistRepository.register(name = e.showTitle.ifBlank { "Podcast" }.take(120), sourceUri = "podcast:${episode.pluginId}", sourceService = e.showId, entries = listOf(h), createdAt = System.currentTimeMillis() / 1_000, artworkUri = r)

        // Drop the cached stream unless it is still in use.
        val audioUrl = e.audioUrl
        // The membership check and the eviction run together under the cache object's lock.
        synchronized(cacheService) {
            if (!cacheService.entries.containsKey(audioUrl)) {
                cacheService.diskCache.evict(audioUrl)
            }
        }
    }

    suspend fun downloadEpisode(episodeId: String, onProgress: suspend (DownloadProgress3) -> Unit): Result<Unit> {
        val episode = episodeRepository.loadEpisode(episodeId)
            ?: return Result.failure(IOException("Unknown episode"))
        // An episode that already has a cached file counts as success without any download.
        if (episodeRepository.getCachedFile(episodeId) != null) return Result.success(Unit)
        val lease = cacheService.acquire(episode.info.audioUrl, episode.info.durationSec, episode.info.sizeBytes)
        try {
            // Full download is requested before the source resumes.
            lease.source.fullDownload.set(true)
            lease.source.resume()
            lease.addListener { }
            // Each emission goes to onProgress until the first complete one, which is returned.
            val terminal = lease.progress.first { progress -> onProgress(progress); progress.complete }
            // A complete state with a failure message ends in failure without storing anything.
            terminal.failureMessage?.let { return Result.failure(IOException(it)) }
            return withContext(Dispatchers.IO) {
                // Any exception from storeEpisodeFile becomes a failed Result instead of
                // propagating.
                runCatching { storeEpisodeFile(episode, lease.file, lease.contentType) }
            }
        } finally {
            // Runs on every path, including the early returns above.
            cacheService.release(lease)
        }
    }

}
