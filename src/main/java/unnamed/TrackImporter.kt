/*
 * Copies audio files into the device's shared music collection through MediaStore, writes tags,
 * records each track in the track database and queues it for enrichment. An import first calls
 * findTrack to reuse an existing row, and falls back to importTrack, which inserts a pending row,
 * copies the bytes and then publishes the row. enqueueEnrichment then tags the stored file,
 * re-reads its size and modification time, analyses the audio and upserts an EpisodeDto before
 * enqueueing its content hash. Most platform calls sit inside runCatching, so failures degrade to
 * null values or logged warnings instead of exceptions.
 */
package unnamed

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.garmetix.plugin.api.TrackMetadata
import java.io.File
import java.util.UUID
import unnamed.TrackInfo as TrackPatch

/**
 * Copies audio files into Android's shared music collection through MediaStore, tags them,
 * records them in the track database and queues them for enrichment.
 */
class TrackImporter(
    private val context: Context,
    private val database: TrackStore,
    private val tagger: TagWriter,
    private val analyzer: AudioAnalyzer,
    private val queue: Controller,
) {
    /**
     * The folder constant begins and ends with a slash, so appending it to the music directory
     * name gives a path that ends in a separator.
     */
    val importPath = Environment.DIRECTORY_MUSIC + IMPORT_FOLDER

    /**
     * Looks up an existing, non-empty MediaStore audio row with the given display name and relative
     * path. Returns null when there is none or the query fails.
     */
    fun findTrack(displayName: String, relativePath: String): StoredTrack? = runCatching {
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
            arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA,
            ),
            "${MediaStore.Audio.Media.DISPLAY_NAME} = ? AND ${MediaStore.Audio.Media.RELATIVE_PATH} = ?",
            arrayOf(displayName, relativePath),
            null,
        )
        cursor?.use {
            // Only the first matching row is read, and a row whose SIZE is zero or negative counts
            // as absent, so a caller will import a fresh copy instead of reusing it.
            if (it.moveToFirst() && it.getLong(1) > 0) {
                val id = it.getLong(0)
                StoredTrack(
                    id = id,
                    size = it.getLong(1),
                    uri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                        id,
                    ).toString(),
                    path = it.getString(2),
                )
            } else {
                null
            }
        }
    }.getOrNull()

    suspend fun importUnplugged(
        file: File,
        displayName: String,
        title: String,
        artist: String,
        durationMs: Long?,
    ): QueuedResult? {
        // An existing non-empty row in the unplugged folder is reused without copying the file
        // again; whether reused or new, the track is still tagged and enqueued.
        val stored = findTrack(displayName, UNPLUGGED_PATH) ?: importTrack(file, displayName, MIME_OGG, UNPLUGGED_PATH)
        return stored?.enqueueEnrichment(
            TrackMetadata(title = title, artist = artist, album = UNPLUGGED_ALBUM, durationMs = durationMs),
            MIME_OGG,
        )
    }

    fun importTrack(
        file: File,
        displayName: String,
        mime: String,
        relativePath: String,
    ): StoredTrack? {
        val resolver = context.contentResolver
        // IS_PENDING = 1 keeps the new row hidden from other apps until the copy has finished and
        // the flag is cleared.
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Audio.Media.MIME_TYPE, mime)
            put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath)
            put(MediaStore.Audio.Media.IS_PENDING, 1)
        }
        // The size is taken from the source file before copying, and it becomes the StoredTrack
        // size.
        val byteCount = file.length()
        val uri = runCatching {
            resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
        }.getOrNull()
        if (uri != null) {
            runCatching {
                // A null output stream is turned into an error, so it takes the same failure path
                // as a failed copy.
                resolver.openOutputStream(uri)?.use { output ->
                    file.inputStream().use { input -> input.copyTo(output) }
                } ?: error("no output stream for $uri")
            }.onFailure {
                Log.e("DylaImport", "Failed writing $displayName into the music library", it)
                // The half-written row is removed, and a failure of this delete is itself ignored;
                // the method then returns null.
                runCatching { resolver.delete(uri, null, null) }
            }.onSuccess {
                // A failure to clear the pending flag is swallowed, so a StoredTrack is still
                // returned in that case.
                runCatching {
                    resolver.update(
                        uri,
                        ContentValues().apply { put(MediaStore.Audio.Media.IS_PENDING, 0) },
                        null,
                        null,
                    )
                }
                // The DATA column may be missing or empty, so path can be null; callers fall back
                // to the content URI.
                val path = runCatching {
                    resolver.query(uri, arrayOf(MediaStore.Audio.Media.DATA), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) cursor.getString(0) else null
                    }
                }.getOrNull()
                return StoredTrack(
                    id = ContentUris.parseId(uri),
                    size = byteCount,
                    uri = uri.toString(),
                    path = path,
                )
            }
        }
        return null
    }

    /** Tags the stored file, records it in the track database and queues it for enrichment. */
    suspend fun StoredTrack.enqueueEnrichment(fallback: TrackMetadata, mimeType: String): QueuedResult {

        val tagResult = tagger.writeTags(
            uri = Uri.parse(uri),
            info = TrackPatch(
                title = fallback.title,
                artist = fallback.artist,
                album = fallback.album,
                albumArtist = fallback.artist,
                null,
                trackNumber = fallback.trackNumber,
            ),
        )
        // A tagging failure is logged and does not stop the import; the database row is built from
        // the fallback metadata either way.
        if (tagResult !is TagSuccess) {
            Log.w("DylaImport", "Could not tag $uri: $tagResult")
        }

        // Re-queried after tagging, because writing tags can change the file's size and
        // modification time.
        val fileInfo = runCatching {
            context.contentResolver.query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), id),
                arrayOf(MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED),
                null,
                null,
                null,
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getLong(0) to cursor.getLong(1) else null
            }
        }.getOrNull()
        val audio = runCatching { analyzer.analyze(Uri.parse(uri)) }.getOrNull()
        val existing = database.findById(id)
        // Hash order: SHA-256 of the readable file on disk, then the hash already stored for this
        // id, then a random UUID, so the result is never null.
        val enrichedHash = run {
            val pathStr = path ?: return@run null
            runCatching {
                File(pathStr).takeIf { it.canRead() }?.let { UpdateFiles.computeSha256(it) }
            }.getOrNull()
        } ?: existing?.contentHash ?: UUID.randomUUID().toString()

        database.upsertAll(
            listOf(
                EpisodeDto(
                    id = id,
                    contentHash = enrichedHash,
                    uri = uri,
                    filePath = path ?: uri,
                    title = fallback.title,
                    artist = fallback.artist,
                    album = fallback.album.orEmpty(),
                    albumArtist = fallback.artist,
                    durationMs = audio?.durationMs?.takeIf { it > 0 }
                        ?: existing?.durationMs?.takeIf { it > 0 }
                        ?: fallback.durationMs
                        ?: 0,
                    trackNumber = fallback.trackNumber,
                    null,
                    null,
                    null,
                    sampleRateHz = audio?.sampleRate?.takeIf { it > 0 } ?: 44100,
                    channelCount = audio?.channels?.takeIf { it > 0 } ?: 2,
                    bitrateBps = audio?.bitrate,
                    mimeType = mimeType,
                    sizeBytes = fileInfo?.first ?: size,
                    dateModified = fileInfo?.second ?: (System.currentTimeMillis() / 1000),
                    0,
                    0,
                    null,
                    null,
                    null,
                    null,
                    0,
                )
            ),
        )

        // An enqueue failure is logged only, and the result is still returned with the hash that
        // was stored.
        runCatching { queue.enqueue(enrichedHash, 50) }
            .onFailure { Log.w("DylaImport", "Could not queue enrichment", it) }
        return QueuedResult(trackId = id, hash = enrichedHash)
    }

    companion object {
        private const val IMPORT_FOLDER = "/Dyla Imports/"
        private const val UNPLUGGED_PATH = "Music/Dyla Unplugged/"
        private const val UNPLUGGED_ALBUM = "Unplugged"
        private const val MIME_OGG = "audio/ogg"

        /**
         * Builds "title - artist.extension", replacing every character outside `a-zA-Z0-9 _-`
         * with an underscore.
         */
        @JvmStatic
        fun fileNameFor(metadata: TrackMetadata, extension: String): String {
            val name = "${metadata.title} - ${metadata.artist}"
            // For example, title "Rock/Roll" and artist "Tëst" with extension "ogg" give
            // "Rock_Roll - T_st.ogg". trim removes only surrounding whitespace, not underscores.
            return Regex("[^a-zA-Z0-9 _-]").replace(name, "_").trim() + "." + extension
        }
    }

}
