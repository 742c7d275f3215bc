package unnamed

import android.util.Log
import com.garmetix.plugin.api.ImportedTrack
import com.garmetix.plugin.api.TrackMetadata
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update
import kotlin.io.copyTo
import kotlin.io.extension
import kotlin.text.Regex
import kotlin.text.take
import okhttp3.Request.Builder as RequestBuilder
import unnamed.Failed2 as Failed

/** Creates the imported playlist, caches its artwork and stores the playlist's tracks. */
suspend fun TrackImportCoroutine(
    session: ImportSession,
    playlistId: String,
    artworkUrl: String?,
    fallbackTitle: String,
    tracks: List<ImportedTrack>
): Any? {
    val store = session.store
    val plugin = session.plugin

    // Only this plugin id maps to the bare "spotify" provider. Every other plugin is scoped as
    // "plugin:<id>".
    val scopeId = if (plugin.id == "com.garmetix.spotify") {
        "spotify" to playlistId
    } else {
        "plugin:${plugin.id}" to playlistId
    }
    val (provider, sourceId) = scopeId

    // Cache https artwork inside the app so it shows when offline. When that
    // fails, or the URL isn't https, the original URL is kept.
    var artwork = artworkUrl
    if (artworkUrl != null) {
        val baseName = "$provider-$sourceId"
        var cachedArtwork: String? = null
        if (artworkUrl.startsWith("https://")) {
            val dir = File(session.context.filesDir, "playlist-artwork").apply { mkdirs() }
            // Characters outside A-Z, a-z, 0-9, "_", "." and "-" become "_", so "plugin:x-42"
            // gives "plugin_x-42.jpg".
            val fileName = baseName
                .replace(Regex("[^A-Za-z0-9_.-]"), "_") + ".jpg"
            val image = File(dir, fileName)
            // The download goes to a ".part" file and is renamed only when it is non-empty, so a
            // partial image never sits under the final name.
            val temp = File(dir, "$fileName.part")
            val result = runCatching {
                val builder = RequestBuilder()
                builder.url(artworkUrl)
                ImportSession.httpClient.newCall(builder.build()).execute().use { response ->
                    val body = response.body
                    check(response.isSuccessful && body != null) { "artwork ${response.code}" }
                    temp.outputStream().use { body.byteStream().copyTo(it) }
                }
                check(temp.length() > 0 && temp.renameTo(image))
                image.toURI().toString()
            }
            // Any failure, including an empty body or a failed rename, removes the partial file
            // and leaves the original URL in use.
            if (result.exceptionOrNull() != null) {
                temp.delete()
            }
            cachedArtwork = result.getOrNull()
        }
        if (cachedArtwork != null) {
            artwork = cachedArtwork
        }
    }

    // A blank title falls back to the plugin name. Both are cut to 120 characters.
    val displayTitle = fallbackTitle.ifBlank { plugin.name }.take(120)
    // ShowRegistry.register makes (or finds) the playlist and inserts the tracks' keys into it.
    return store.register(
        displayTitle,
        provider,
        sourceId,
        tracks.map { it.key },
        System.currentTimeMillis() / 1000,
        artwork
    )
}

/** Saves a YouTube video as a track in the Music folder, or reuses the track saved for it before. */
suspend fun TrackImportCoroutine(
    downloader: AudioDownloader,
    trackKey: String,
    trackId: String,
    franchiseId: String,
    sourcePlaylistId: Long
) {
    val scope = downloader.appSettings
    val prefs = downloader.snapshots
    try {
        val existing = withContext(Dispatchers.IO, SavedTrackLookup(downloader, trackKey, null))
        if (existing != null) {
            downloader.setDownloadState(trackKey, Saved(existing))
            return
        }

        val metadata = TrackMetadata(
            title = trackId.ifBlank { trackKey },
            artist = franchiseId.ifBlank { "YouTube" },
            durationMs = sourcePlaylistId.takeIf { it > 0 }
        )
        val extracted = DownloadCallback(downloader, trackKey, 3)
        // The m4a stream first; when the direct fetch fails, yt-dlp's mp3.
        val track: File = try {
            downloader.downloadM4a(trackKey, extracted)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("DylaYouTubeSave", "$trackKey: direct fetch failed, trying yt-dlp: ${e.message}")
            null
        } ?: downloader.downloadMp3(trackKey, extracted) ?: throw IOException("Nothing was downloaded")
        // Any extension other than m4a is saved as mp3.
        val container = if (track.extension == "m4a") "m4a" else "mp3"
        // A track already saved under this name is reused instead of saving a
        // second copy.
        val baseName = TrackImporter.fileNameFor(metadata, container)
        val stem = baseName.substringBeforeLast('.')
        // A title left with no readable characters is keyed by the video instead.
        val displayName = if (stem.substringBefore(" - ").none { it.isLetterOrDigit() }) trackKey + baseName.substring(stem.length) else baseName
        val existingTrack = scope.findTrack(displayName, scope.importPath)
        val stored = existingTrack ?: scope.importTrack(
            track,
            displayName,
            if (container == "m4a") "audio/mp4" else "audio/mpeg",
            scope.importPath
        ) ?: throw IOException("Couldn't save into the Music folder")
        val saved = with(scope) { stored.enqueueEnrichment(
            metadata,
            if (container == "m4a") "audio/mp4" else "audio/mpeg"
        ) }
        prefs.edit().putLong(trackKey, saved.trackId).apply()
        downloader.setDownloadState(trackKey, Saved(saved.trackId))
        Log.i("DylaYouTubeSave", "saved $trackKey as track ${saved.trackId} ($displayName)")
    } catch (error: CancellationException) {
        // Cancellation only clears the pending entry and is rethrown so the coroutine still ends
        // as cancelled; no Failed item is recorded for it.
        downloader.mutableState.update { it - trackKey }
        throw error
    } catch (error: Exception) {
        Log.w("DylaYouTubeSave", "saving $trackKey failed", error)
        downloader.setDownloadState(trackKey, Failed(error.message?.take(120) ?: "The download failed"))
    } finally {
        // This runs on success, failure and cancellation alike, so the key never stays marked as
        // active.
        downloader.activeJobs.remove(trackKey)
    }
}
