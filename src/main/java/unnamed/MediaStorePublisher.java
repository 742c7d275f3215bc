/*
 * Copies a track's tag fields into the MediaStore row behind a content Uri, then asks the media
 * scanner to rescan the file when an existing path is given. publish collects the non-blank text
 * tags, the year and a modification time, runs one ContentResolver update, and logs the updated
 * row count with the title and artist.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;

import kotlin.text.StringsKt;

public final class MediaStorePublisher {
    public final android.content.Context context;

    public MediaStorePublisher(Context context) {
        this.context = context;
    }

    public final void publish(Uri uri, String str, TrackFields trackFields) {
        Object result;
        Context context = this.context;
        // A null uri or trackFields throws NullPointerException here, before anything is written.
        uri.getClass();
        trackFields.getClass();
        ContentValues contentValues = new ContentValues();
        String title = trackFields.getTitle();
        // A blank title is treated like null, so it is left out of the update and the stored
        // column is not touched. The same rule applies to artist, album and album artist.
        if (title != null) {
            if (StringsKt.isBlank(title)) {
                title = null;
            }
            if (title != null) {
                contentValues.put("title", title);
            }
        }
        String artist = trackFields.getArtist();
        if (artist != null) {
            if (StringsKt.isBlank(artist)) {
                artist = null;
            }
            if (artist != null) {
                contentValues.put("artist", artist);
            }
        }
        String album = trackFields.getAlbum();
        if (album != null) {
            if (StringsKt.isBlank(album)) {
                album = null;
            }
            if (album != null) {
                contentValues.put("album", album);
            }
        }
        String albumArtist = trackFields.getAlbumArtist();
        if (albumArtist != null) {
            if (StringsKt.isBlank(albumArtist)) {
                albumArtist = null;
            }
            // album_artist is written only on API level 30 or higher; on older devices the value
            // is dropped.
            if (albumArtist != null && Build.VERSION.SDK_INT >= 30) {
                contentValues.put("album_artist", albumArtist);
            }
        }
        Number year = trackFields.getYear();
        if (year != null) {
            // The year is narrowed to int; for example a Long of 2021 is stored as Integer 2021.
            contentValues.put("year", Integer.valueOf(year.intValue()));
        }
        // MediaStore keeps date_modified in seconds, so milliseconds are divided by 1000; for
        // example 1700000000123 ms becomes 1700000000.
        contentValues.put("date_modified", Long.valueOf(System.currentTimeMillis() / 1000));
        if (contentValues.size() == 0) {
            return;
        }
        // Any Throwable from the update is swallowed and counted as 0 rows, so the rescan and the
        // log line still run.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            result = Integer.valueOf(contentResolver.update(uri, contentValues, null, null));
        } catch (Throwable throwable) {
            result = Integer.valueOf(0);
        }
        int intValue = ((Number) result).intValue();
        // A null path, or one whose file does not exist, skips the scan. scanFile runs
        // asynchronously and is given no MIME types and no callback.
        if (str == null || !new File(str).exists()) {
            str = null;
        }
        if (str != null) {
            String[] strArr = new String[1];
            strArr[0] = str;
            MediaScannerConnection.scanFile(context, strArr, null, null);
        }
        Log.i("DylaEnrich", "MediaStore publish rows=" + intValue + " title=" + trackFields.getTitle() + " artist=" + trackFields.getArtist());
    }
}
