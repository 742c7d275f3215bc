package com.garmetix.core.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.useReaderConnection
import androidx.room.useWriterConnection
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DatabaseMigrations
import unnamed.DylaDatabaseOpenDelegate
import unnamed.EpisodeDto
import unnamed.PlaylistEntity

fun track(id: Long, hash: String, title: String, durationMs: Long = 180_000) = EpisodeDto(
    id, hash, "content://media/$id", "/music/$id.wav", title, "Artist $id", "Album", null, durationMs, 1, null, 2020,
    "Pop", 44100, 2, null, "audio/wav", 1000, 1, 0, 0, null, null, null, null, 0,
)

fun openDyla(context: Context): DylaDatabase =
    Room.databaseBuilder(context, DylaDatabase::class.java, "dyla.db").addMigrations(*DatabaseMigrations.ALL).build()

@RunWith(RobolectricTestRunner::class)
class DylaDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun DylaDatabase.strings(sql: String, vararg args: String): List<String> = runBlocking {
        useReaderConnection { c ->
            c.usePrepared(sql) { s ->
                args.forEachIndexed { i, a -> s.bindText(i + 1, a) }
                buildList { while (s.step()) add(s.getText(0)) }
            }
        }
    }

    @Test
    fun oldFileMigratesAndTrackSyncMovesSavedDataToTheNewHash() = runBlocking {
        // a version-1 file that only has tracks, with one row in it
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("dyla.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL(DylaDatabaseOpenDelegate.SCHEMA[0])
            it.execSQL("INSERT INTO tracks VALUES (9,'old','u','/p','Old Tune','A','B',NULL,1,NULL,NULL,NULL,NULL,1,2,NULL,'m',1,1,0,0,NULL,NULL,NULL,NULL,0)")
            it.version = 1
        }
        val db = openDyla(context)
        assertEquals(listOf("old"), db.strings("SELECT content_hash FROM tracks JOIN tracks_fts ON tracks.rowid = tracks_fts.rowid WHERE tracks_fts MATCH ?", "tune"))
        db.useWriterConnection { it.usePrepared("DELETE FROM tracks") { s -> s.step() } }

        db.trackDao().upsertAll(listOf(track(1, "h1", "Blue Song"), track(2, "h2", "Red Song")))
        db.useWriterConnection { it.usePrepared("INSERT INTO favourites (content_hash, added_at) VALUES ('h1', 5)") { s -> s.step() } }
        // the file changed: same id, new content hash; its favourite follows it
        db.trackDao().upsertAll(listOf(track(1, "h1b", "Blue Song (remaster)")))
        assertEquals(listOf("h1b"), db.strings("SELECT content_hash FROM favourites"))
        assertEquals(1, db.trackDao().countByContentHash("h1b"))
        // the FTS index follows inserts and updates
        assertEquals(listOf("Blue Song (remaster)"),
            db.strings("SELECT tracks.title FROM tracks JOIN tracks_fts ON tracks.rowid = tracks_fts.rowid WHERE tracks_fts MATCH ?", "remaster"))
        assertEquals(emptyList<String>(), db.strings("SELECT rowid FROM tracks_fts WHERE tracks_fts MATCH ?", "Blue NOT remaster"))
        db.close()
    }

    @Test
    fun playlistsKeepOrderAndIgnoreBlankArtwork() = runBlocking {
        val db = openDyla(context)
        val playlists = db.podcastDao()
        val id = playlists.insertPlaylist(PlaylistEntity(name = "Mix", source = "local", sourceId = "r1", createdAt = 1))!!
        // the same remote playlist is found again instead of doubled
        assertEquals(id, playlists.insertPlaylist(PlaylistEntity(name = "Mix", source = "local", sourceId = "r1", createdAt = 2)))
        playlists.insertItems(id, listOf("a", "b", "a", "c"), 100)
        playlists.syncTracks(id, listOf("c", "x", "a"))
        assertEquals(listOf("c", "a", "b"),
            db.strings("SELECT content_hash FROM playlist_track WHERE playlist_id = ? ORDER BY position", id.toString()))
        playlists.updateName(id, "file:/art.png")
        playlists.updateName(id, " ")
        playlists.updateName(id, "https://x/art.png")
        assertEquals(listOf("file:/art.png"), db.strings("SELECT artwork_uri FROM playlist"))
        db.close()
    }
}
