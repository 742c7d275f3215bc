package unnamed

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/** MediaStore's audio table for tests (authority "media"): the files a test adds, with their columns. */
class TestMediaStore : ContentProvider() {
    class Entry(val id: Long, val file: File, val title: String, val artist: String, val album: String, val durationMs: Long, val modified: Long = 1)

    companion object {
        val entries = ArrayList<Entry>()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val minDuration = if (selection?.contains("duration >= ?") == true) args!![0].toLong() else 0
        val name = if (selection?.startsWith("_display_name = ?") == true) args!![0] else null
        val cursor = MatrixCursor(projection)
        for (e in entries.filter { it.durationMs >= minDuration && (name ?: it.file.name) == it.file.name && (uri.lastPathSegment == "media" || uri.lastPathSegment == "${it.id}") }) {
            cursor.addRow(projection!!.map { column ->
                when (column) {
                    "_id" -> e.id; "_data" -> e.file.path; "_display_name" -> e.file.name; "mime_type" -> "audio/wav"
                    "_size" -> e.file.length(); "duration" -> e.durationMs; "date_modified" -> e.modified
                    "title" -> e.title; "artist" -> e.artist; "album" -> e.album; else -> null
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri) = "audio/wav"
    /** A new file under filesDir/media/<relative path>, as MediaStore makes for an app. */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val name = values!!.getAsString("_display_name")
        val file = File(context!!.filesDir, "media/${values.getAsString("relative_path")}$name").apply { parentFile!!.mkdirs(); createNewFile() }
        val id = (entries.maxOfOrNull { it.id } ?: 0) + 1
        entries += Entry(id, file, name, "", "", 0)
        return Uri.withAppendedPath(uri, "$id")
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(entries.first { "${it.id}" == uri.lastPathSegment }.file, ParcelFileDescriptor.parseMode(mode))
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Appends a LIST/INFO chunk with [tags] (e.g. "INAM" to a title) to a WAV file. */
fun File.tagWav(vararg tags: Pair<String, String>): File {
    val body = tags.fold(byteArrayOf()) { acc, (key, value) ->
        val text = value.toByteArray() + 0
        val padded = if (text.size % 2 == 1) text + 0 else text
        acc + key.toByteArray() + le(text.size) + padded
    }
    val list = "LIST".toByteArray() + le(4 + body.size) + "INFO".toByteArray() + body
    val bytes = readBytes() + list
    le(bytes.size - 8).copyInto(bytes, 4)
    writeBytes(bytes)
    return this
}

private fun le(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte())
