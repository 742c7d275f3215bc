package unnamed

import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Schema of "dyla.db", written from the queries and entities that use each table. tracks_fts is an
 * FTS4 index over tracks (title, artist, album), kept in step by Room-style content triggers.
 */
class DylaDatabaseOpenDelegate(private val database: RoomDatabase) :
    RoomOpenDelegate(DylaDatabaseOpenDelegate.VERSION, IDENTITY_HASH, IDENTITY_HASH) {

    override fun createAllTables(connection: SQLiteConnection) {
        for (sql in SCHEMA) connection.execSQL(sql)
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        for (table in listOf("tracks_fts") + TABLES) connection.execSQL("DROP TABLE IF EXISTS `$table`")
    }

    override fun onCreate(connection: SQLiteConnection) {}
    override fun onOpen(connection: SQLiteConnection) {
        (database as? com.garmetix.core.database.DylaDatabase_Impl)?.initInvalidationTracker(connection)
    }
    override fun onPreMigrate(connection: SQLiteConnection) {}
    override fun onPostMigrate(connection: SQLiteConnection) {}

    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        for (table in TABLES + "tracks_fts") {
            val stmt = connection.prepare("SELECT 1 FROM sqlite_master WHERE name = ?")
            try {
                stmt.bindText(1, table)
                if (!stmt.step()) return ValidationResult(false, "missing table $table")
            } finally {
                stmt.close()
            }
        }
        return ValidationResult(true, null)
    }

    companion object {
        const val VERSION = 7
        const val IDENTITY_HASH = "dyla-schema-7"

        val TABLES = listOf(
            "tracks", "analysis", "track_enrichment", "lyrics", "enrichment_queue", "plugin_install",
            "news_article", "news_script_cache", "playlist", "playlist_track", "podcast_episode", "podcast_follow",
            "track_plays", "bookmarks", "favourites", "checkpoints", "playback_positions",
        )

        /** Every statement is idempotent, so the migrations can run it on any older file. */
        val SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS `tracks` (`id` INTEGER NOT NULL, `content_hash` TEXT NOT NULL, `uri` TEXT NOT NULL, " +
                "`file_path` TEXT NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `album` TEXT NOT NULL, " +
                "`album_artist` TEXT, `duration_ms` INTEGER NOT NULL, `track_number` INTEGER, `disc_number` INTEGER, " +
                "`year` INTEGER, `genre` TEXT, `sample_rate_hz` INTEGER NOT NULL, `channel_count` INTEGER NOT NULL, " +
                "`bitrate_bps` INTEGER, `mime_type` TEXT NOT NULL, `size_bytes` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, " +
                "`encoder_delay_frames` INTEGER NOT NULL, `encoder_padding_frames` INTEGER NOT NULL, `rg_track_gain_db` REAL, " +
                "`rg_track_peak` REAL, `rg_album_gain_db` REAL, `rg_album_peak` REAL, `kind` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))",
            "CREATE INDEX IF NOT EXISTS `index_tracks_content_hash` ON `tracks` (`content_hash`)",
            "CREATE VIRTUAL TABLE IF NOT EXISTS `tracks_fts` USING FTS4(`title` TEXT NOT NULL, `artist` TEXT NOT NULL, `album` TEXT NOT NULL, content=`tracks`)",
            "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_tracks_fts_BEFORE_UPDATE BEFORE UPDATE ON `tracks` BEGIN DELETE FROM `tracks_fts` WHERE `docid`=OLD.`rowid`; END",
            "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_tracks_fts_BEFORE_DELETE BEFORE DELETE ON `tracks` BEGIN DELETE FROM `tracks_fts` WHERE `docid`=OLD.`rowid`; END",
            "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_tracks_fts_AFTER_UPDATE AFTER UPDATE ON `tracks` BEGIN INSERT INTO `tracks_fts`(`docid`, `title`, `artist`, `album`) VALUES (NEW.`rowid`, NEW.`title`, NEW.`artist`, NEW.`album`); END",
            "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_tracks_fts_AFTER_INSERT AFTER INSERT ON `tracks` BEGIN INSERT INTO `tracks_fts`(`docid`, `title`, `artist`, `album`) VALUES (NEW.`rowid`, NEW.`title`, NEW.`artist`, NEW.`album`); END",
            "CREATE TABLE IF NOT EXISTS `analysis` (`content_hash` TEXT NOT NULL, `schema_version` INTEGER NOT NULL, " +
                "`source_sample_rate_hz` INTEGER, `analysed_at_epoch_ms` INTEGER NOT NULL, `bpm` REAL, `beat_confidence` REAL, " +
                "`beats_per_bar` INTEGER, `downbeat_confidence` REAL, `beats_blob` BLOB, `downbeats_blob` BLOB, `anchors_blob` BLOB, " +
                "`key_tonic` INTEGER, `key_mode` INTEGER, `key_confidence` REAL, `integrated_lufs` REAL, `loudness_range_lu` REAL, " +
                "`true_peak_dbtp` REAL, `energy_per_beat_blob` BLOB, `mix_in_frames` INTEGER, `mix_out_frames` INTEGER, " +
                "`first_audible_frames` INTEGER, `last_audible_frames` INTEGER, PRIMARY KEY(`content_hash`))",
            "CREATE TABLE IF NOT EXISTS `track_enrichment` (`content_hash` TEXT NOT NULL, `mbid_recording` TEXT, `mbid_release` TEXT, " +
                "`mbid_artist` TEXT, `isrc` TEXT, `meta_score` INTEGER NOT NULL, `has_embedded_art` INTEGER NOT NULL, " +
                "`art_source` TEXT NOT NULL, `lyrics_source` TEXT NOT NULL, `meta_status` TEXT NOT NULL, `lyrics_status` TEXT NOT NULL, " +
                "`attempts` INTEGER NOT NULL, `last_error` TEXT, `next_retry_epoch` INTEGER NOT NULL, `original_title` TEXT, " +
                "`original_artist` TEXT, `original_album` TEXT, `enriched_title` TEXT, `enriched_artist` TEXT, `enriched_album` TEXT, " +
                "`enriched_album_artist` TEXT, `enriched_year` INTEGER, `art_cache_key` TEXT, `source_json` TEXT, " +
                "`file_write_status` TEXT NOT NULL, `file_write_at` INTEGER NOT NULL, `enrichment_applied_at` INTEGER NOT NULL, " +
                "PRIMARY KEY(`content_hash`))",
            "CREATE TABLE IF NOT EXISTS `lyrics` (`content_hash` TEXT NOT NULL, `plain_text` TEXT, `synced_lrc` TEXT, " +
                "`offset_ms` INTEGER NOT NULL, `language` TEXT, `provider` TEXT NOT NULL, `provider_id` TEXT, " +
                "`fetched_at` INTEGER NOT NULL, `quality` TEXT NOT NULL, PRIMARY KEY(`content_hash`))",
            "CREATE TABLE IF NOT EXISTS `enrichment_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`content_hash` TEXT NOT NULL, `kind` TEXT NOT NULL, `priority` INTEGER NOT NULL, `enqueued_at` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_enrichment_queue_content_hash_kind` ON `enrichment_queue` (`content_hash`, `kind`)",
            "CREATE TABLE IF NOT EXISTS `plugin_install` (`plugin_id` TEXT NOT NULL, `installed_at` INTEGER NOT NULL, PRIMARY KEY(`plugin_id`))",
            "CREATE TABLE IF NOT EXISTS `news_article` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `news_script_cache` (`key` TEXT NOT NULL, `script` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`key`))",
            "CREATE TABLE IF NOT EXISTS `playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, " +
                "`source` TEXT NOT NULL, `source_id` TEXT, `artwork_uri` TEXT, `created_at` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_source_source_id` ON `playlist` (`source`, `source_id`)",
            "CREATE TABLE IF NOT EXISTS `playlist_track` (`playlist_id` INTEGER NOT NULL, `content_hash` TEXT NOT NULL, " +
                "`position` INTEGER NOT NULL, `added_at` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`, `content_hash`), " +
                "FOREIGN KEY(`playlist_id`) REFERENCES `playlist`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS `podcast_episode` (`key` TEXT NOT NULL, `plugin_id` TEXT NOT NULL, `episode_id` TEXT NOT NULL, " +
                "`show_key` TEXT NOT NULL, `show_title` TEXT NOT NULL, `title` TEXT NOT NULL, `audio_url` TEXT NOT NULL, " +
                "`artwork_url` TEXT, `duration_ms` INTEGER NOT NULL, `published_at` INTEGER, `position_ms` INTEGER NOT NULL, " +
                "`finished` INTEGER NOT NULL, `last_played_at` INTEGER, `content_hash` TEXT, PRIMARY KEY(`key`))",
            "CREATE TABLE IF NOT EXISTS `podcast_follow` (`key` TEXT NOT NULL, `plugin_id` TEXT NOT NULL, `show_id` TEXT NOT NULL, " +
                "`title` TEXT NOT NULL, `author` TEXT NOT NULL, `artwork_url` TEXT, `feed_url` TEXT, `followed_at` INTEGER NOT NULL, " +
                "PRIMARY KEY(`key`))",
            "CREATE TABLE IF NOT EXISTS `track_plays` (`content_hash` TEXT NOT NULL, `played_at` INTEGER NOT NULL, PRIMARY KEY(`content_hash`, `played_at`))",
            "CREATE TABLE IF NOT EXISTS `bookmarks` (`content_hash` TEXT NOT NULL, `position_ms` INTEGER NOT NULL, PRIMARY KEY(`content_hash`, `position_ms`))",
            "CREATE TABLE IF NOT EXISTS `favourites` (`content_hash` TEXT NOT NULL, `added_at` INTEGER NOT NULL, PRIMARY KEY(`content_hash`))",
            "CREATE TABLE IF NOT EXISTS `checkpoints` (`content_hash` TEXT NOT NULL, `position_ms` INTEGER NOT NULL, PRIMARY KEY(`content_hash`, `position_ms`))",
            "CREATE TABLE IF NOT EXISTS `playback_positions` (`content_hash` TEXT NOT NULL, `position_ms` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`content_hash`))",
        )
    }
}
