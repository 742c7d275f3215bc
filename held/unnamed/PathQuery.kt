/*
 * Maps a one-byte kind code to one of many operations that each need a single string, so one class
 * can serve as a function from Any to Any? wherever a caller holds a string and needs an action
 * applied to some receiver. Each call to invoke casts the receiver to the type its branch needs: a
 * property receiver whose description or keyed values it sets, a MediaExtractor, a store
 * transaction, an Int index, or a Database3. On a Database3 the branch prepares one statement,
 * binds the string as its only parameter, steps, and closes the statement. Results vary by branch:
 * Unit for writes, Boolean for existence checks, a nullable Long, one mapped row or null, a list
 * of rows, or an Int count. Calls keep no state beyond the two constructor values.
 */
package unnamed

import android.media.MediaExtractor

/**
 * Single function class shared by many call sites that each need one string.
 *
 * [kind] selects the action to run and [value] is the string it works with
 * (for the database kinds, the parameter bound to the statement).
 */
class PathQuery(
    val value: String,
    val kind: Byte,
) : (Any) -> Any? {

    /**
     * Dispatches on kind widened to Int, so a negative byte or any code above 28 falls to the else
     * branch and runs the track count. Each branch casts receiver with as, so a receiver of the
     * wrong type throws ClassCastException before any work starts. Callers must know which result
     * type their kind yields, because it may be Unit, Boolean, Long?, a row object, a list or Int.
     */
    override fun invoke(receiver: Any): Any? = when (kind.toInt()) {

        // Stores value unchanged as the receiver's description and yields Unit. Kinds 3, 4, 17 and
        // 21 run exactly the same steps.
        0 -> {
            val target = receiver as PropertyReceiver
            ReceiverProperties.setDescription(target, value)
            Unit
        }

        // The comparisons are case-sensitive and match the whole string. Exactly "r" gives Rock
        // and exactly "p" gives Paper. Every other string, including "R", "rock" and the empty
        // string, gives Scissors.
        1 -> {
            // value = "r", "p" or anything else
            val target = receiver as PropertyReceiver
            ReceiverProperties.setDescription(
                target,
                if (value == "r") "Rock" else if (value == "p") "Paper" else "Scissors",
            )
            Unit
        }

        2 -> {
            // value = data source of the extractor
            val extractor = receiver as MediaExtractor
            // This branch has no try block, so any exception from setDataSource goes straight to
            // the caller and no Unit is returned.
            extractor.setDataSource(value)
            Unit
        }

        // Same as kind 0: value becomes the description as it is.
        3 -> {
            val target = receiver as PropertyReceiver
            ReceiverProperties.setDescription(target, value)
            Unit
        }

        // Same as kind 0: value becomes the description as it is.
        4 -> {
            val target = receiver as PropertyReceiver
            ReceiverProperties.setDescription(target, value)
            Unit
        }

        5 -> {
            val target = receiver as PropertyReceiver
            // Wraps value in a fixed sentence. For value "X" the description becomes "React X at
            // this moment". An empty value leaves two spaces between "React" and "at".
            ReceiverProperties.setDescription(target, "React " + value + " at this moment")
            Unit
        }

        6 -> {
            val target = receiver as PropertyReceiver
            // Appends a fixed suffix. Value "X" gives "X is typing", and an empty value gives " is
            // typing" with a leading space.
            ReceiverProperties.setDescription(target, value + " is typing")
            Unit
        }

        7 -> {
            val target = receiver as PropertyReceiver
            // Unlike the description kinds, this writes value under the text key through the
            // receiver's own set method.
            target.set(PropertyKeys.textKey, value)
            Unit
        }

        8 -> {
            // value = prerequisite_id
            val db = receiver as Database3
            // COUNT(*)>0 always returns exactly one row holding 0 or 1. The result is therefore
            // true when at least one dependency row names value as its prerequisite, and false
            // otherwise.
            val stmt = db.prepare("SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?")
            // close runs in finally, so the statement is released even when binding or stepping
            // throws. The Boolean is computed inside try, and that value becomes the branch
            // result.
            try {
                // Parameter positions start at 1, matching the single ? placeholder in the SQL.
                stmt.bindString(1, value)
                (stmt.step() && stmt.getLong(0).toInt() != 0)
            } finally {
                stmt.close()
            }
        }

        9 -> {
            // value = work_spec_id
            val db = receiver as Database3
            // True when the work spec named by value has no dependency whose prerequisite is a
            // workspec row with state other than 2. A spec with no dependency rows at all counts
            // zero and so yields true. A prerequisite id that has no workspec row is not in the
            // subquery, so it does not make the result false.
            val stmt = db.prepare(
                "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND " +
                    "prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)",
            )
            try {
                // The step && getLong test yields false only if no row comes back. COUNT(*)=0
                // returns 1 for true and 0 for false.
                stmt.bindString(1, value)
                (stmt.step() && stmt.getLong(0).toInt() != 0)
            } finally {
                stmt.close()
            }
        }

        10 -> {
            // value = queue kind
            val db = receiver as Database3
            // MIN over no matching rows still returns one row, whose value is NULL. This is why
            // the isNull test, not the step result, is what produces null for a kind with no
            // queued entries.
            val stmt = db.prepare("SELECT MIN(enqueued_at) FROM enrichment_queue WHERE kind = ?")
            try {
                stmt.bindString(1, value)
                // Yields the smallest enqueued_at as a Long. It yields null when no row has this
                // kind or when every matching enqueued_at is NULL, since MIN skips NULLs.
                if (stmt.step() && !stmt.isNull(0)) stmt.getLong(0) else null
            } finally {
                stmt.close()
            }
        }

        11 -> {
            // value = content_hash, maps to LyricsRow
            val db = receiver as Database3
            // LIMIT 1 with a single step reads at most one row even if several share the hash.
            // With no ORDER BY, SQLite decides which row that is.
            val stmt = db.prepare("SELECT * FROM lyrics WHERE content_hash = ? LIMIT 1")
            try {
                stmt.bindString(1, value)
                // Column positions are resolved by name before the first step and reused by every
                // getter below. Because of this, the mapping does not depend on the order of
                // columns under SELECT *.
                val iContentHash = ColumnLookup.find(stmt, "content_hash")
                val iPlainText = ColumnLookup.find(stmt, "plain_text")
                val iSyncedLrc = ColumnLookup.find(stmt, "synced_lrc")
                val iOffsetMs = ColumnLookup.find(stmt, "offset_ms")
                val iLanguage = ColumnLookup.find(stmt, "language")
                val iProvider = ColumnLookup.find(stmt, "provider")
                val iProviderId = ColumnLookup.find(stmt, "provider_id")
                val iFetchedAt = ColumnLookup.find(stmt, "fetched_at")
                val iQuality = ColumnLookup.find(stmt, "quality")
                // A false step means no lyrics row exists for the hash, and the branch yields
                // null. Columns read behind an isNull guard become null fields, and the rest are
                // read directly. offset_ms is narrowed from Long to Int with toInt, which keeps
                // only the low 32 bits.
                if (stmt.step()) {
                    LyricsRow(
                        contentHash = stmt.getString(iContentHash),
                        plainText = if (stmt.isNull(iPlainText)) null else stmt.getString(iPlainText),
                        syncedLrc = if (stmt.isNull(iSyncedLrc)) null else stmt.getString(iSyncedLrc),
                        offsetMs = (stmt.getLong(iOffsetMs)).toInt(),
                        language = if (stmt.isNull(iLanguage)) null else stmt.getString(iLanguage),
                        provider = stmt.getString(iProvider),
                        providerId = if (stmt.isNull(iProviderId)) null else stmt.getString(iProviderId),
                        fetchedAt = stmt.getLong(iFetchedAt),
                        quality = stmt.getString(iQuality),
                    )
                } else null
            } finally {
                // Runs after the LyricsRow is built, so every value has been read out of the
                // statement before it is released.
                stmt.close()
            }
        }

        12 -> {
            // value = content_hash, maps to EnrichedRecord
            val db = receiver as Database3
            // Uses the same one-row lookup pattern as kind 11, but against track_enrichment.
            val stmt = db.prepare("SELECT * FROM track_enrichment WHERE content_hash = ? LIMIT 1")
            try {
                stmt.bindString(1, value)
                // Each of the 27 columns mapped below is resolved once by name. A column added to
                // the table later does not shift these indices.
                val iContentHash = ColumnLookup.find(stmt, "content_hash")
                val iMbidRecording = ColumnLookup.find(stmt, "mbid_recording")
                val iMbidRelease = ColumnLookup.find(stmt, "mbid_release")
                val iMbidArtist = ColumnLookup.find(stmt, "mbid_artist")
                val iIsrc = ColumnLookup.find(stmt, "isrc")
                val iMetaScore = ColumnLookup.find(stmt, "meta_score")
                val iHasEmbeddedArt = ColumnLookup.find(stmt, "has_embedded_art")
                val iArtSource = ColumnLookup.find(stmt, "art_source")
                val iLyricsSource = ColumnLookup.find(stmt, "lyrics_source")
                val iMetaStatus = ColumnLookup.find(stmt, "meta_status")
                val iLyricsStatus = ColumnLookup.find(stmt, "lyrics_status")
                val iAttempts = ColumnLookup.find(stmt, "attempts")
                val iLastError = ColumnLookup.find(stmt, "last_error")
                val iNextRetryEpoch = ColumnLookup.find(stmt, "next_retry_epoch")
                val iOriginalTitle = ColumnLookup.find(stmt, "original_title")
                val iOriginalArtist = ColumnLookup.find(stmt, "original_artist")
                val iOriginalAlbum = ColumnLookup.find(stmt, "original_album")
                val iEnrichedTitle = ColumnLookup.find(stmt, "enriched_title")
                val iEnrichedArtist = ColumnLookup.find(stmt, "enriched_artist")
                val iEnrichedAlbum = ColumnLookup.find(stmt, "enriched_album")
                val iEnrichedAlbumArtist = ColumnLookup.find(stmt, "enriched_album_artist")
                val iEnrichedYear = ColumnLookup.find(stmt, "enriched_year")
                val iArtCacheKey = ColumnLookup.find(stmt, "art_cache_key")
                val iSourceJson = ColumnLookup.find(stmt, "source_json")
                val iFileWriteStatus = ColumnLookup.find(stmt, "file_write_status")
                val iFileWriteAt = ColumnLookup.find(stmt, "file_write_at")
                val iEnrichmentAppliedAt = ColumnLookup.find(stmt, "enrichment_applied_at")
                // has_embedded_art becomes true for any nonzero stored integer, after toInt.
                // enriched_year is the only numeric column that may map to null. Nullable text
                // columns are read behind isNull guards, and the remaining columns are read
                // directly.
                if (stmt.step()) {
                    EnrichedRecord(
                        contentHash = stmt.getString(iContentHash),
                        mbidRecording = if (stmt.isNull(iMbidRecording)) null else stmt.getString(iMbidRecording),
                        mbidRelease = if (stmt.isNull(iMbidRelease)) null else stmt.getString(iMbidRelease),
                        mbidArtist = if (stmt.isNull(iMbidArtist)) null else stmt.getString(iMbidArtist),
                        isrc = if (stmt.isNull(iIsrc)) null else stmt.getString(iIsrc),
                        metaScore = (stmt.getLong(iMetaScore)).toInt(),
                        hasEmbeddedArt = (stmt.getLong(iHasEmbeddedArt)).toInt() != 0,
                        artSource = stmt.getString(iArtSource),
                        lyricsSource = stmt.getString(iLyricsSource),
                        metaStatus = stmt.getString(iMetaStatus),
                        lyricsStatus = stmt.getString(iLyricsStatus),
                        attempts = (stmt.getLong(iAttempts)).toInt(),
                        lastError = if (stmt.isNull(iLastError)) null else stmt.getString(iLastError),
                        nextRetryEpoch = stmt.getLong(iNextRetryEpoch),
                        originalTitle = if (stmt.isNull(iOriginalTitle)) null else stmt.getString(iOriginalTitle),
                        originalArtist = if (stmt.isNull(iOriginalArtist)) null else stmt.getString(iOriginalArtist),
                        originalAlbum = if (stmt.isNull(iOriginalAlbum)) null else stmt.getString(iOriginalAlbum),
                        enrichedTitle = if (stmt.isNull(iEnrichedTitle)) null else stmt.getString(iEnrichedTitle),
                        enrichedArtist = if (stmt.isNull(iEnrichedArtist)) null else stmt.getString(iEnrichedArtist),
                        enrichedAlbum = if (stmt.isNull(iEnrichedAlbum)) null else stmt.getString(iEnrichedAlbum),
                        enrichedAlbumArtist = if (stmt.isNull(iEnrichedAlbumArtist)) null else stmt.getString(iEnrichedAlbumArtist),
                        enrichedYear = if (stmt.isNull(iEnrichedYear)) null else (stmt.getLong(iEnrichedYear)).toInt(),
                        artCacheKey = if (stmt.isNull(iArtCacheKey)) null else stmt.getString(iArtCacheKey),
                        sourceJson = if (stmt.isNull(iSourceJson)) null else stmt.getString(iSourceJson),
                        fileWriteStatus = stmt.getString(iFileWriteStatus),
                        fileWriteAt = stmt.getLong(iFileWriteAt),
                        enrichmentAppliedAt = stmt.getLong(iEnrichmentAppliedAt),
                    )
                } else null
            } finally {
                // Runs whether a record was built, null was returned, or a getter threw.
                stmt.close()
            }
        }

        13 -> {
            // value = content_hash, maps to LyricsRow
            val db = receiver as Database3
            // Same query and LyricsRow mapping as kind 11. A change to the lyrics columns has to
            // be made in both branches to keep them returning the same shape.
            val stmt = db.prepare("SELECT * FROM lyrics WHERE content_hash = ? LIMIT 1")
            try {
                stmt.bindString(1, value)
                val iContentHash = ColumnLookup.find(stmt, "content_hash")
                val iPlainText = ColumnLookup.find(stmt, "plain_text")
                val iSyncedLrc = ColumnLookup.find(stmt, "synced_lrc")
                val iOffsetMs = ColumnLookup.find(stmt, "offset_ms")
                val iLanguage = ColumnLookup.find(stmt, "language")
                val iProvider = ColumnLookup.find(stmt, "provider")
                val iProviderId = ColumnLookup.find(stmt, "provider_id")
                val iFetchedAt = ColumnLookup.find(stmt, "fetched_at")
                val iQuality = ColumnLookup.find(stmt, "quality")
                // A false step means no lyrics row exists for this hash, and the branch yields
                // null.
                if (stmt.step()) {
                    LyricsRow(
                        contentHash = stmt.getString(iContentHash),
                        plainText = if (stmt.isNull(iPlainText)) null else stmt.getString(iPlainText),
                        syncedLrc = if (stmt.isNull(iSyncedLrc)) null else stmt.getString(iSyncedLrc),
                        offsetMs = (stmt.getLong(iOffsetMs)).toInt(),
                        language = if (stmt.isNull(iLanguage)) null else stmt.getString(iLanguage),
                        provider = stmt.getString(iProvider),
                        providerId = if (stmt.isNull(iProviderId)) null else stmt.getString(iProviderId),
                        fetchedAt = stmt.getLong(iFetchedAt),
                        quality = stmt.getString(iQuality),
                    )
                } else null
            } finally {
                // Runs after the row object exists, so no getter touches the statement once it is
                // closed.
                stmt.close()
            }
        }

        14 -> {
            // value = content_hash
            val db = receiver as Database3
            // Touches only rows with this hash. lyrics_status and meta_status are set to PENDING
            // only where they are MISS or ERROR; any other status is kept. attempts and
            // next_retry_epoch are always set to 0 and last_error to NULL. Example: a row with
            // lyrics_status MISS, attempts 5 and an error text ends with PENDING, 0 and NULL, and
            // its meta_status stays as it was unless that was MISS or ERROR.
            val stmt = db.prepare(
                "UPDATE track_enrichment SET " +
                    "lyrics_status = CASE WHEN lyrics_status IN ('MISS','ERROR') THEN 'PENDING' ELSE lyrics_status END, " +
                    "meta_status = CASE WHEN meta_status IN ('MISS','ERROR') THEN 'PENDING' ELSE meta_status END, " +
                    "attempts = 0, next_retry_epoch = 0, last_error = NULL " +
                    "WHERE content_hash = ?",
            )
            try {
                stmt.bindString(1, value)
                // The step result is ignored because an UPDATE returns no rows. A hash with no
                // matching row changes nothing and raises no error.
                stmt.step()
            } finally {
                stmt.close()
            }
            // Unit is the branch result, so callers get no count of updated rows.
            Unit
        }

        15 -> {
            // value = content_hash, maps to EnrichedRecord
            val db = receiver as Database3
            // Same query and EnrichedRecord mapping as kind 12. When track_enrichment gains or
            // changes columns, both branches need the same edit.
            val stmt = db.prepare("SELECT * FROM track_enrichment WHERE content_hash = ? LIMIT 1")
            try {
                stmt.bindString(1, value)
                val iContentHash = ColumnLookup.find(stmt, "content_hash")
                val iMbidRecording = ColumnLookup.find(stmt, "mbid_recording")
                val iMbidRelease = ColumnLookup.find(stmt, "mbid_release")
                val iMbidArtist = ColumnLookup.find(stmt, "mbid_artist")
                val iIsrc = ColumnLookup.find(stmt, "isrc")
                val iMetaScore = ColumnLookup.find(stmt, "meta_score")
                val iHasEmbeddedArt = ColumnLookup.find(stmt, "has_embedded_art")
                val iArtSource = ColumnLookup.find(stmt, "art_source")
                val iLyricsSource = ColumnLookup.find(stmt, "lyrics_source")
                val iMetaStatus = ColumnLookup.find(stmt, "meta_status")
                val iLyricsStatus = ColumnLookup.find(stmt, "lyrics_status")
                val iAttempts = ColumnLookup.find(stmt, "attempts")
                val iLastError = ColumnLookup.find(stmt, "last_error")
                val iNextRetryEpoch = ColumnLookup.find(stmt, "next_retry_epoch")
                val iOriginalTitle = ColumnLookup.find(stmt, "original_title")
                val iOriginalArtist = ColumnLookup.find(stmt, "original_artist")
                val iOriginalAlbum = ColumnLookup.find(stmt, "original_album")
                val iEnrichedTitle = ColumnLookup.find(stmt, "enriched_title")
                val iEnrichedArtist = ColumnLookup.find(stmt, "enriched_artist")
                val iEnrichedAlbum = ColumnLookup.find(stmt, "enriched_album")
                val iEnrichedAlbumArtist = ColumnLookup.find(stmt, "enriched_album_artist")
                val iEnrichedYear = ColumnLookup.find(stmt, "enriched_year")
                val iArtCacheKey = ColumnLookup.find(stmt, "art_cache_key")
                val iSourceJson = ColumnLookup.find(stmt, "source_json")
                val iFileWriteStatus = ColumnLookup.find(stmt, "file_write_status")
                val iFileWriteAt = ColumnLookup.find(stmt, "file_write_at")
                val iEnrichmentAppliedAt = ColumnLookup.find(stmt, "enrichment_applied_at")
                // A false step means no enrichment row exists for the hash, and the branch yields
                // null.
                if (stmt.step()) {
                    EnrichedRecord(
                        contentHash = stmt.getString(iContentHash),
                        mbidRecording = if (stmt.isNull(iMbidRecording)) null else stmt.getString(iMbidRecording),
                        mbidRelease = if (stmt.isNull(iMbidRelease)) null else stmt.getString(iMbidRelease),
                        mbidArtist = if (stmt.isNull(iMbidArtist)) null else stmt.getString(iMbidArtist),
                        isrc = if (stmt.isNull(iIsrc)) null else stmt.getString(iIsrc),
                        metaScore = (stmt.getLong(iMetaScore)).toInt(),
                        hasEmbeddedArt = (stmt.getLong(iHasEmbeddedArt)).toInt() != 0,
                        artSource = stmt.getString(iArtSource),
                        lyricsSource = stmt.getString(iLyricsSource),
                        metaStatus = stmt.getString(iMetaStatus),
                        lyricsStatus = stmt.getString(iLyricsStatus),
                        attempts = (stmt.getLong(iAttempts)).toInt(),
                        lastError = if (stmt.isNull(iLastError)) null else stmt.getString(iLastError),
                        nextRetryEpoch = stmt.getLong(iNextRetryEpoch),
                        originalTitle = if (stmt.isNull(iOriginalTitle)) null else stmt.getString(iOriginalTitle),
                        originalArtist = if (stmt.isNull(iOriginalArtist)) null else stmt.getString(iOriginalArtist),
                        originalAlbum = if (stmt.isNull(iOriginalAlbum)) null else stmt.getString(iOriginalAlbum),
                        enrichedTitle = if (stmt.isNull(iEnrichedTitle)) null else stmt.getString(iEnrichedTitle),
                        enrichedArtist = if (stmt.isNull(iEnrichedArtist)) null else stmt.getString(iEnrichedArtist),
                        enrichedAlbum = if (stmt.isNull(iEnrichedAlbum)) null else stmt.getString(iEnrichedAlbum),
                        enrichedAlbumArtist = if (stmt.isNull(iEnrichedAlbumArtist)) null else stmt.getString(iEnrichedAlbumArtist),
                        enrichedYear = if (stmt.isNull(iEnrichedYear)) null else (stmt.getLong(iEnrichedYear)).toInt(),
                        artCacheKey = if (stmt.isNull(iArtCacheKey)) null else stmt.getString(iArtCacheKey),
                        sourceJson = if (stmt.isNull(iSourceJson)) null else stmt.getString(iSourceJson),
                        fileWriteStatus = stmt.getString(iFileWriteStatus),
                        fileWriteAt = stmt.getLong(iFileWriteAt),
                        enrichmentAppliedAt = stmt.getLong(iEnrichmentAppliedAt),
                    )
                } else null
            } finally {
                // Released whether a record was built, null was returned, or a getter threw.
                stmt.close()
            }
        }

        16 -> {
            // Hands a wrapped StoreKeyAction for value to the transaction
            val fx = receiver as StoreTransaction
            // Builds the key action from value with the literal argument 2 and wraps it with true
            // and a fixed integer. runTransaction is then called on the receiver with null and 3.
            // The called types interpret all of these literals. The branch yields Unit whatever
            // the transaction does.
            val action = StoreKeyAction(value, 2)
            StoreTransaction.runTransaction(fx, null, ActionWrapper(true, 1512397539, action), 3)
            Unit
        }

        17 -> {
            val target = receiver as PropertyReceiver
            ReceiverProperties.setDescription(target, value)
            Unit
        }

        18 -> {
            // value = follow key
            val db = receiver as Database3
            // Removes every follow row whose key equals value. Deleting zero rows is not an error,
            // and the branch still yields Unit.
            val stmt = db.prepare("DELETE FROM podcast_follow WHERE key = ?")
            try {
                stmt.bindString(1, value)
                stmt.step()
            } finally {
                stmt.close()
            }
            Unit
        }

        19 -> {
            // value = episode key
            val db = receiver as Database3
            // There is no LIMIT, but only one step is taken, so at most one episode row is mapped
            // even if the key matches several rows.
            val stmt = db.prepare("SELECT * FROM podcast_episode WHERE key = ?")
            try {
                stmt.bindString(1, value)
                // All 14 column positions are looked up by name before stepping and used for the
                // single row read below.
                val iKey            = ColumnLookup.find(stmt, "key")
                val iPluginId       = ColumnLookup.find(stmt, "plugin_id")
                val iEpisodeId      = ColumnLookup.find(stmt, "episode_id")
                val iShowKey        = ColumnLookup.find(stmt, "show_key")
                val iShowTitle      = ColumnLookup.find(stmt, "show_title")
                val iTitle          = ColumnLookup.find(stmt, "title")
                val iAudioUrl       = ColumnLookup.find(stmt, "audio_url")
                val iArtworkUrl     = ColumnLookup.find(stmt, "artwork_url")
                val iDurationMs     = ColumnLookup.find(stmt, "duration_ms")
                val iPublishedAt    = ColumnLookup.find(stmt, "published_at")
                val iPositionMs     = ColumnLookup.find(stmt, "position_ms")
                val iFinished       = ColumnLookup.find(stmt, "finished")
                val iLastPlayedAt   = ColumnLookup.find(stmt, "last_played_at")
                val iContentHash    = ColumnLookup.find(stmt, "content_hash")
                // artwork_url, published_at, last_played_at and content_hash are the only columns
                // behind an isNull guard. finished becomes true for any nonzero integer. The
                // branch yields null when no row has the key.
                if (stmt.step()) {
                    PodcastEpisodeRow(
                        key          = stmt.getString(iKey),
                        pluginId     = stmt.getString(iPluginId),
                        episodeId    = stmt.getString(iEpisodeId),
                        showKey      = stmt.getString(iShowKey),
                        showTitle    = stmt.getString(iShowTitle),
                        title        = stmt.getString(iTitle),
                        audioUrl     = stmt.getString(iAudioUrl),
                        artworkUrl   = if (stmt.isNull(iArtworkUrl)) null else stmt.getString(iArtworkUrl),
                        durationMs   = stmt.getLong(iDurationMs),
                        publishedAt  = if (stmt.isNull(iPublishedAt)) null else stmt.getLong(iPublishedAt),
                        positionMs   = stmt.getLong(iPositionMs),
                        finished     = stmt.getLong(iFinished).toInt() != 0,
                        lastPlayedAt = if (stmt.isNull(iLastPlayedAt)) null else stmt.getLong(iLastPlayedAt),
                        contentHash  = if (stmt.isNull(iContentHash)) null else stmt.getString(iContentHash),
                    )
                } else null
            } finally {
                stmt.close()
            }
        }

        20 -> {
            // True when the index lies at least 40 in and more than 20 before the end of value
            val intValue = receiver as Int
            // Example: if value has length 100, the bound is 80, so indices 40 through 79 give
            // true. If value is shorter than 61 characters, every index gives false; at length 61,
            // only index 40 passes.
            40 <= intValue && intValue < value.length - 20
        }

        21 -> {
            val target = receiver as PropertyReceiver
            ReceiverProperties.setDescription(target, value)
            Unit
        }

        22 -> {
            val target = receiver as PropertyReceiver
            // Writes value under the label key through set, not as the description.
            target.set(PropertyKeys.labelKey, value)
            Unit
        }

        23 -> {
            // value = content_hash
            val db = receiver as Database3
            // Removes lyrics rows for the hash. Zero matches is silent, and the branch yields
            // Unit.
            val stmt = db.prepare("DELETE FROM lyrics WHERE content_hash = ?")
            try {
                stmt.bindString(1, value)
                stmt.step()
            } finally {
                stmt.close()
            }
            Unit
        }

        24 -> {
            // value = content_hash
            val db = receiver as Database3
            // Removes enrichment rows for the hash. The lyrics table is untouched; kind 23 clears
            // lyrics separately.
            val stmt = db.prepare("DELETE FROM track_enrichment WHERE content_hash = ?")
            try {
                stmt.bindString(1, value)
                stmt.step()
            } finally {
                stmt.close()
            }
            Unit
        }

        25 -> {
            // value = FTS query string
            val db = receiver as Database3
            // Tracks are joined to tracks_fts by rowid, and value is used as the MATCH expression,
            // so full-text query syntax in it takes effect. Only rows with kind 0 are kept.
            // Results are sorted by title with NOCASE, which folds only ASCII letters. The
            // whitespace around the SQL text does not change the query.
            val stmt = db.prepare(
                "\n        SELECT tracks.* FROM tracks\n        JOIN tracks_fts ON tracks.rowid = tracks_fts.rowid\n        WHERE tracks_fts MATCH ? AND tracks.kind = 0\n        ORDER BY tracks.title COLLATE NOCASE ASC\n        ",
            )
            try {
                stmt.bindString(1, value)
                // Positions are looked up once before the loop, so every row is read with the same
                // indices.
                val iId = ColumnLookup.find(stmt, "id")
                val iContentHash = ColumnLookup.find(stmt, "content_hash")
                val iUri = ColumnLookup.find(stmt, "uri")
                val iFilePath = ColumnLookup.find(stmt, "file_path")
                val iTitle = ColumnLookup.find(stmt, "title")
                val iArtist = ColumnLookup.find(stmt, "artist")
                val iAlbum = ColumnLookup.find(stmt, "album")
                val iAlbumArtist = ColumnLookup.find(stmt, "album_artist")
                val iDurationMs = ColumnLookup.find(stmt, "duration_ms")
                val iTrackNumber = ColumnLookup.find(stmt, "track_number")
                val iDiscNumber = ColumnLookup.find(stmt, "disc_number")
                val iYear = ColumnLookup.find(stmt, "year")
                val iGenre = ColumnLookup.find(stmt, "genre")
                val iSampleRateHz = ColumnLookup.find(stmt, "sample_rate_hz")
                val iChannelCount = ColumnLookup.find(stmt, "channel_count")
                val iBitrateBps = ColumnLookup.find(stmt, "bitrate_bps")
                val iMimeType = ColumnLookup.find(stmt, "mime_type")
                val iSizeBytes = ColumnLookup.find(stmt, "size_bytes")
                val iDateModified = ColumnLookup.find(stmt, "date_modified")
                val iEncoderDelayFrames = ColumnLookup.find(stmt, "encoder_delay_frames")
                val iEncoderPaddingFrames = ColumnLookup.find(stmt, "encoder_padding_frames")
                val iRgTrackGainDb = ColumnLookup.find(stmt, "rg_track_gain_db")
                val iRgTrackPeak = ColumnLookup.find(stmt, "rg_track_peak")
                val iRgAlbumGainDb = ColumnLookup.find(stmt, "rg_album_gain_db")
                val iRgAlbumPeak = ColumnLookup.find(stmt, "rg_album_peak")
                val iKind = ColumnLookup.find(stmt, "kind")
                // Starts empty, so a search with no matches returns an empty list rather than
                // null.
                val result = ArrayList<TrackRow>()
                // Each step moves to the next match until it returns false. Rows are mapped and
                // appended in the order the SQL sorted them.
                while (stmt.step()) {
                    // The four replay-gain columns are read as Double and narrowed to Float, or
                    // null when NULL. Track number, disc number, year and bitrate are nullable
                    // Ints. The other numeric columns are read directly, with Int fields narrowed
                    // by toInt.
                    val row = TrackRow(
                        id = stmt.getLong(iId),
                        contentHash = stmt.getString(iContentHash),
                        uri = stmt.getString(iUri),
                        filePath = stmt.getString(iFilePath),
                        title = stmt.getString(iTitle),
                        artist = stmt.getString(iArtist),
                        album = stmt.getString(iAlbum),
                        albumArtist = if (stmt.isNull(iAlbumArtist)) null else stmt.getString(iAlbumArtist),
                        durationMs = stmt.getLong(iDurationMs),
                        trackNumber = if (stmt.isNull(iTrackNumber)) null else stmt.getLong(iTrackNumber).toInt(),
                        discNumber = if (stmt.isNull(iDiscNumber)) null else stmt.getLong(iDiscNumber).toInt(),
                        year = if (stmt.isNull(iYear)) null else stmt.getLong(iYear).toInt(),
                        genre = if (stmt.isNull(iGenre)) null else stmt.getString(iGenre),
                        sampleRateHz = stmt.getLong(iSampleRateHz).toInt(),
                        channelCount = stmt.getLong(iChannelCount).toInt(),
                        bitrateBps = if (stmt.isNull(iBitrateBps)) null else stmt.getLong(iBitrateBps).toInt(),
                        mimeType = stmt.getString(iMimeType),
                        sizeBytes = stmt.getLong(iSizeBytes),
                        dateModified = stmt.getLong(iDateModified),
                        encoderDelayFrames = stmt.getLong(iEncoderDelayFrames).toInt(),
                        encoderPaddingFrames = stmt.getLong(iEncoderPaddingFrames).toInt(),
                        rgTrackGainDb = if (stmt.isNull(iRgTrackGainDb)) null else stmt.getDouble(iRgTrackGainDb).toFloat(),
                        rgTrackPeak = if (stmt.isNull(iRgTrackPeak)) null else stmt.getDouble(iRgTrackPeak).toFloat(),
                        rgAlbumGainDb = if (stmt.isNull(iRgAlbumGainDb)) null else stmt.getDouble(iRgAlbumGainDb).toFloat(),
                        rgAlbumPeak = if (stmt.isNull(iRgAlbumPeak)) null else stmt.getDouble(iRgAlbumPeak).toFloat(),
                        kind = stmt.getLong(iKind).toInt(),
                    )
                    result.add(row)
                }
                // The list is the value of the try expression. It is returned after finally has
                // closed the statement.
                result
            } finally {
                stmt.close()
            }
        }

        26 -> {
            // value = content_hash → TrackRow?
            val db = receiver as Database3
            // Matches content_hash exactly, with no kind filter and no LIMIT. The single step
            // below reads only the first matching track.
            val stmt = db.prepare("SELECT * FROM tracks WHERE content_hash = ?")
            try {
                stmt.bindString(1, value)
                val iId = ColumnLookup.find(stmt, "id")
                val iContentHash = ColumnLookup.find(stmt, "content_hash")
                val iUri = ColumnLookup.find(stmt, "uri")
                val iFilePath = ColumnLookup.find(stmt, "file_path")
                val iTitle = ColumnLookup.find(stmt, "title")
                val iArtist = ColumnLookup.find(stmt, "artist")
                val iAlbum = ColumnLookup.find(stmt, "album")
                val iAlbumArtist = ColumnLookup.find(stmt, "album_artist")
                val iDurationMs = ColumnLookup.find(stmt, "duration_ms")
                val iTrackNumber = ColumnLookup.find(stmt, "track_number")
                val iDiscNumber = ColumnLookup.find(stmt, "disc_number")
                val iYear = ColumnLookup.find(stmt, "year")
                val iGenre = ColumnLookup.find(stmt, "genre")
                val iSampleRateHz = ColumnLookup.find(stmt, "sample_rate_hz")
                val iChannelCount = ColumnLookup.find(stmt, "channel_count")
                val iBitrateBps = ColumnLookup.find(stmt, "bitrate_bps")
                val iMimeType = ColumnLookup.find(stmt, "mime_type")
                val iSizeBytes = ColumnLookup.find(stmt, "size_bytes")
                val iDateModified = ColumnLookup.find(stmt, "date_modified")
                val iEncoderDelayFrames = ColumnLookup.find(stmt, "encoder_delay_frames")
                val iEncoderPaddingFrames = ColumnLookup.find(stmt, "encoder_padding_frames")
                val iRgTrackGainDb = ColumnLookup.find(stmt, "rg_track_gain_db")
                val iRgTrackPeak = ColumnLookup.find(stmt, "rg_track_peak")
                val iRgAlbumGainDb = ColumnLookup.find(stmt, "rg_album_gain_db")
                val iRgAlbumPeak = ColumnLookup.find(stmt, "rg_album_peak")
                val iKind = ColumnLookup.find(stmt, "kind")
                // Uses the same TrackRow mapping as kind 25. The branch yields null when the hash
                // is absent.
                if (stmt.step()) {
                    TrackRow(
                        id          = stmt.getLong(iId),
                        contentHash = stmt.getString(iContentHash),
                        uri         = stmt.getString(iUri),
                        filePath    = stmt.getString(iFilePath),
                        title       = stmt.getString(iTitle),
                        artist      = stmt.getString(iArtist),
                        album       = stmt.getString(iAlbum),
                        albumArtist = if (stmt.isNull(iAlbumArtist)) null else stmt.getString(iAlbumArtist),
                        durationMs  = stmt.getLong(iDurationMs),
                        trackNumber = if (stmt.isNull(iTrackNumber)) null else stmt.getLong(iTrackNumber).toInt(),
                        discNumber  = if (stmt.isNull(iDiscNumber)) null else stmt.getLong(iDiscNumber).toInt(),
                        year        = if (stmt.isNull(iYear)) null else stmt.getLong(iYear).toInt(),
                        genre       = if (stmt.isNull(iGenre)) null else stmt.getString(iGenre),
                        sampleRateHz = stmt.getLong(iSampleRateHz).toInt(),
                        channelCount = stmt.getLong(iChannelCount).toInt(),
                        bitrateBps  = if (stmt.isNull(iBitrateBps)) null else stmt.getLong(iBitrateBps).toInt(),
                        mimeType    = stmt.getString(iMimeType),
                        sizeBytes   = stmt.getLong(iSizeBytes),
                        dateModified = stmt.getLong(iDateModified),
                        encoderDelayFrames = stmt.getLong(iEncoderDelayFrames).toInt(),
                        encoderPaddingFrames = stmt.getLong(iEncoderPaddingFrames).toInt(),
                        rgTrackGainDb = if (stmt.isNull(iRgTrackGainDb)) null else stmt.getDouble(iRgTrackGainDb).toFloat(),
                        rgTrackPeak = if (stmt.isNull(iRgTrackPeak)) null else stmt.getDouble(iRgTrackPeak).toFloat(),
                        rgAlbumGainDb = if (stmt.isNull(iRgAlbumGainDb)) null else stmt.getDouble(iRgAlbumGainDb).toFloat(),
                        rgAlbumPeak = if (stmt.isNull(iRgAlbumPeak)) null else stmt.getDouble(iRgAlbumPeak).toFloat(),
                        kind        = stmt.getLong(iKind).toInt(),
                    )
                } else null
            } finally {
                // Runs after the TrackRow is built or null is chosen, so the statement is released
                // in every path.
                stmt.close()
            }
        }

        27 -> {
            // value = content_hash
            val db = receiver as Database3
            // Removes analysis rows for the hash. Zero matches is silent, and the branch yields
            // Unit.
            val stmt = db.prepare("DELETE FROM analysis WHERE content_hash = ?")
            try {
                stmt.bindString(1, value)
                stmt.step()
            } finally {
                stmt.close()
            }
            Unit
        }

        28 -> {
            // value = content_hash
            val db = receiver as Database3
            // Removes every playlist entry that refers to this hash, across all playlists. Zero
            // matches is silent.
            val stmt = db.prepare("DELETE FROM playlist_track WHERE content_hash = ?")
            try {
                stmt.bindString(1, value)
                stmt.step()
            } finally {
                stmt.close()
            }
            Unit
        }

        else -> {
            // value = content_hash
            val db = receiver as Database3
            // Catch-all for every kind not matched above: counts the tracks with this hash and
            // returns the count as an Int through toInt. COUNT(*) always yields one row, so the 0
            // fallback applies only if step returns no row.
            val stmt = db.prepare("SELECT COUNT(*) FROM tracks WHERE content_hash = ?")
            try {
                stmt.bindString(1, value)
                if (stmt.step()) stmt.getLong(0).toInt() else 0
            } finally {
                // Closed after the count is read, so an Int, never the statement, leaves this
                // branch.
                stmt.close()
            }
        }
    }
}
