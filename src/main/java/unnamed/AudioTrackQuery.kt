/*
 * Turns the rows of a MediaStore audio cursor into MediaStoreEntry objects. The caller runs the
 * query and passes in the cursor. readTracks looks up every column index once, then walks the rows
 * and builds a content URI on the external volume from each row id. Null text columns become empty
 * strings.
 */
package unnamed

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore

class AudioTrackQuery(val context: Context) {

    fun readTracks(cursor: Cursor): ArrayList<MediaStoreEntry> {
        // getColumnIndexOrThrow throws if the caller's projection lacks any of these ten columns,
        // so the query must select all of them.
        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
        val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
        val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
        val mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)
        val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
        val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
        val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)
        val titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
        val artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
        val albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)

        // The list is pre-sized to cursor.count. Reading starts after the cursor's current
        // position, so a fresh cursor yields every row.
        val out = ArrayList<MediaStoreEntry>(cursor.count)
        while (cursor.moveToNext()) {
            val id = cursor.getLong(idColumn)
            val contentUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                id
            ).toString()

            // An artist or album equal to the literal "<unknown>" is blanked, the same as null, so
            // only real tags remain.
            out += MediaStoreEntry(
                id = id,
                uri = contentUri,
                filePath = cursor.getString(dataColumn).orEmpty(),
                displayName = cursor.getString(nameColumn).orEmpty(),
                mimeType = cursor.getString(mimeColumn).orEmpty(),
                sizeBytes = cursor.getLong(sizeColumn),
                durationMs = cursor.getLong(durationColumn),
                dateModifiedEpochSeconds = cursor.getLong(dateColumn),
                titleHint = cursor.getString(titleColumn).orEmpty(),
                artistHint = cursor.getString(artistColumn).orEmpty().takeIf { it != "<unknown>" }.orEmpty(),
                albumHint = cursor.getString(albumColumn).orEmpty().takeIf { it != "<unknown>" }.orEmpty(),
            )
        }
        return out
    }
}
