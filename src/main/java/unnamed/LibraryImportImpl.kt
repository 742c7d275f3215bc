package unnamed

import android.content.Context
import android.os.Environment
import com.garmetix.plugin.api.DownloadFailedException
import com.garmetix.plugin.api.DownloadedAudio
import com.garmetix.plugin.api.HostService
import com.garmetix.plugin.api.ImportedTrack
import com.garmetix.plugin.api.LibraryImport
import com.garmetix.plugin.api.TrackMetadata
import okhttp3.OkHttpClient

/** The "link-import" LibraryImport host service's factory: each plugin gets its own ImportSession. Written for the DI table. */
class LibraryImportImpl(
    private val context: Context,
    private val importer: TrackImporter,
    private val playlists: ShowRegistry,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (PluginManifest) -> HostService {
    override fun invoke(plugin: PluginManifest): HostService = ImportSession(context, importer, playlists, plugin)
}

/** One plugin's LibraryImport: tracks go into Music/Dyla Imports through TrackImporter, playlists through TrackImportCoroutine. */
class ImportSession(
    val context: Context,
    val importer: TrackImporter,
    val store: ShowRegistry,
    val plugin: PluginManifest,
) : LibraryImport {

    override suspend fun add(audio: DownloadedAudio, metadata: TrackMetadata): ImportedTrack {
        // The downloaded file is deleted on every path, as SuspendTask3's add body does.
        try {
            if (!audio.file.isFile || audio.file.length() == 0L) throw DownloadFailedException("Nothing was downloaded", true)
            val stored = importer.importTrack(audio.file, TrackImporter.fileNameFor(metadata, "mp3"), MIME, IMPORT_PATH)
                ?: throw DownloadFailedException("Could not save into the Music folder", false)
            val queued = with(importer) { stored.enqueueEnrichment(metadata, MIME) }
            return ImportedTrack(queued.trackId, queued.hash)
        } finally {
            audio.file.delete()
        }
    }

    override suspend fun existing(metadata: TrackMetadata): ImportedTrack? {
        val stored = importer.findTrack(TrackImporter.fileNameFor(metadata, "mp3"), IMPORT_PATH) ?: return null
        val queued = with(importer) { stored.enqueueEnrichment(metadata, MIME) }
        return ImportedTrack(queued.trackId, queued.hash)
    }

    override suspend fun fileUnderPlaylist(collectionId: String, name: String, artworkUrl: String?, tracks: List<ImportedTrack>) {
        TrackImportCoroutine(this, collectionId, artworkUrl, name, tracks)
    }

    companion object {
        const val MIME = "audio/mpeg"
        /** TrackImporter's import folder (its importPath). */
        val IMPORT_PATH = Environment.DIRECTORY_MUSIC + "/Dyla Imports/"
        val httpClient = OkHttpClient()
    }
}
