/*
 * Writes the fields of a TrackInfo into a file's tags. Calls through writeTags are serialized by a
 * mutex. The existing property map is read first, and the non-blank fields overlay it. The map is
 * then saved through a fresh descriptor, followed by an optional front-cover JPEG. Success
 * requires that the file's metadata can be read back afterwards.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.kyant.taglib.Picture
import com.kyant.taglib.TagLib
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Writes an edited [TrackInfo] into file tags via TagLib, one write at a time. */
class TagWriter(private val context: Context) {

    private val mutex = Mutex()

    suspend fun writeTags(uri: Uri, info: TrackInfo): TagResult =
        mutex.withLock { applyTags(uri, info) }

    fun applyTags(uri: Uri, info: TrackInfo): TagResult {
        // If opening throws or returns null, the result is WriteDenied.
        val pfd = runCatching { context.contentResolver.openFileDescriptor(uri, "rw") }
            .getOrNull() ?: return WriteDenied
        return pfd.use {
            runCatching {
                // A duplicate descriptor is detached as a raw int, so closing pfd in use does not
                // close the copy handed to TagLib.
                val fd = pfd.dup().detachFd()
                val metadata = TagLib.getMetadata(fd, true)
                    ?: return WriteFailed("unreadable metadata")

                // A copy of the existing map keeps every tag that this write does not set.
                val map = HashMap<String, Array<String>>(metadata.propertyMap)
                fun put(key: String, value: String?) {
                    // A null or blank value leaves the existing entry alone. For example, an empty
                    // artist keeps the file's current ARTIST.
                    if (!value.isNullOrBlank()) map[key] = arrayOf(value)
                }
                put("TITLE", info.title)
                put("ARTIST", info.artist)
                put("ALBUM", info.album)
                put("ALBUMARTIST", info.albumArtist)
                put("GENRE", info.genre)
                info.trackNumber?.let { put("TRACKNUMBER", it.toString()) }
                info.year?.let { put("DATE", it.toString()) }
                put("LYRICS", info.lyrics)
                put("MUSICBRAINZ_TRACKID", info.mbidRecording)
                put("MUSICBRAINZ_ALBUMID", info.mbidRelease)
                put("MUSICBRAINZ_ARTISTID", info.mbidArtist)
                put("ISRC", info.isrc)

                // Each save opens its own descriptor.
                val saveFd = context.contentResolver.openFileDescriptor(uri, "rw")
                    ?: return WriteDenied
                val saveFileFd = saveFd.use { it.dup().detachFd() }
                if (!TagLib.savePropertyMap(saveFileFd, map)) {
                    return WriteFailed("savePropertyMap failed")
                }

                info.coverJpeg?.let { jpeg ->
                    // A fresh descriptor for the picture save.
                    val picFd = context.contentResolver.openFileDescriptor(uri, "rw")
                        ?: return WriteDenied
                    val picFileFd = picFd.use { it.dup().detachFd() }
                    val pictures = arrayOf(
                        Picture(jpeg, "Front Cover", "Front Cover", "image/jpeg"),
                    )
                    if (!TagLib.savePictures(picFileFd, pictures)) {
                        return WriteFailed("savePictures failed")
                    }
                }

                // Verify by read-back.
                val verifyFd = context.contentResolver.openFileDescriptor(uri, "r")
                    ?.use { TagLib.getMetadata(it.dup().detachFd(), false) }
                return if (verifyFd != null) TagSuccess
                else WriteFailed("verify read failed")
            }.getOrElse { WriteFailed(it.message ?: "write failed") }
        }
    }
}
