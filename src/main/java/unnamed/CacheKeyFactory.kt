package unnamed

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

/**
 * The per-entity write statements of the DAOs, chosen by [index]: 0 and 1 update a podcast_episode /
 * podcast_follow row (the update half of KeyedLoader's upserts), 2 writes a track_enrichment row
 * and 3 a lyrics row, replacing any row with the same content hash.
 */
class CacheKeyFactory(private val index: Byte) : EntityDeleteOrUpdateAdapter<Any>() {

    override fun createQuery(): String = when (index.toInt()) {
        0 -> "UPDATE `podcast_episode` SET `key` = ?,`plugin_id` = ?,`episode_id` = ?,`show_key` = ?,`show_title` = ?,`title` = ?,`audio_url` = ?,`artwork_url` = ?,`duration_ms` = ?,`published_at` = ?,`position_ms` = ?,`finished` = ?,`last_played_at` = ?,`content_hash` = ? WHERE `key` = ?"
        1 -> "UPDATE `podcast_follow` SET `key` = ?,`plugin_id` = ?,`show_id` = ?,`title` = ?,`author` = ?,`artwork_url` = ?,`feed_url` = ?,`followed_at` = ? WHERE `key` = ?"
        2 -> "INSERT OR REPLACE INTO `track_enrichment` (`content_hash`,`mbid_recording`,`mbid_release`,`mbid_artist`,`isrc`,`meta_score`,`has_embedded_art`,`art_source`,`lyrics_source`,`meta_status`,`lyrics_status`,`attempts`,`last_error`,`next_retry_epoch`,`original_title`,`original_artist`,`original_album`,`enriched_title`,`enriched_artist`,`enriched_album`,`enriched_album_artist`,`enriched_year`,`art_cache_key`,`source_json`,`file_write_status`,`file_write_at`,`enrichment_applied_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        3 -> "INSERT OR REPLACE INTO `lyrics` (`content_hash`,`plain_text`,`synced_lrc`,`offset_ms`,`language`,`provider`,`provider_id`,`fetched_at`,`quality`) VALUES (?,?,?,?,?,?,?,?,?)"
        else -> error("no write statement for index $index")
    }

    override fun bind(statement: SQLiteStatement, entity: Any) {
        val s = SupportStatement(statement)
        when (index.toInt()) {
            0 -> {
                InsertStatementAdapter(0).bind(s, entity)
                s.bindString(15, (entity as PodcastEpisodeEntity).key)
            }
            1 -> {
                InsertStatementAdapter(1).bind(s, entity)
                s.bindString(9, (entity as PodcastFollowEntity).key)
            }
            2 -> {
                val e = entity as TrackEnrichmentEntity
                val values = listOf(
                    e.contentHash, e.mbidRecording, e.mbidRelease, e.mbidArtist, e.isrc, e.metaScore, e.hasEmbeddedArt,
                    e.artSource, e.lyricsSource, e.metaStatus, e.lyricsStatus, e.attempts, e.lastError, e.nextRetryEpoch,
                    e.originalTitle, e.originalArtist, e.originalAlbum, e.enrichedTitle, e.enrichedArtist, e.enrichedAlbum,
                    e.enrichedAlbumArtist, e.enrichedYear, e.artCacheKey, e.sourceJson, e.fileWriteStatus, e.fileWriteAt,
                    e.enrichmentAppliedAt,
                )
                values.forEachIndexed { i, v -> bindValue(statement, i + 1, v) }
            }
            else -> {
                val e = entity as LyricsEntity
                listOf(e.contentHash, e.plainText, e.syncedLrc, e.offsetMs, e.language, e.provider, e.providerId, e.fetchedAt, e.quality)
                    .forEachIndexed { i, v -> bindValue(statement, i + 1, v) }
            }
        }
    }

    private fun bindValue(s: SQLiteStatement, i: Int, v: Any?) = when (v) {
        null -> s.bindNull(i)
        is String -> s.bindText(i, v)
        is Boolean -> s.bindBoolean(i, v)
        is Number -> s.bindLong(i, v.toLong())
        else -> error("cannot bind $v")
    }
}
