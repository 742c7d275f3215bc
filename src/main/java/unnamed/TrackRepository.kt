/*
 * Stores per-track enrichment and lyrics rows through Room, sending every query and write through
 * ContextResolver with explicit read-only and transaction flags. The merge methods read the stored
 * row by content hash, combine it with the new values field by field, and write the result through
 * upsertRecord. The read and the write are separate database calls.
 */
package unnamed

import androidx.room.RoomDatabase as AppDatabase
import unnamed.EnrichmentQueueEntity as CacheEntry
import unnamed.EnrichmentStatements as DispatchLambda4
import unnamed.EnrichmentStatements as EnrichmentTask
import unnamed.EnrichmentStatements as PathQuery
import unnamed.EnrichmentStatements as SetRangeSuspendLambda

class TrackRepository(@JvmField val database: AppDatabase) {

    @JvmField
    val trackStore = CacheKeyFactory(index = 2)

    @JvmField
    val lyricsStore = CacheKeyFactory(index = 3)

    @JvmField
    val artistStore = CacheKeyFactory(index = 4)

    @JvmField
    val albumStore = CacheKeyFactory(index = 5)

    /**
     * A missing row starts from a fresh entity for the hash. For example, attempts 2 with stage
     * "LYRICS" give lyricsStatus RUNNING and attempts 3. Any stage other than METADATA or LYRICS
     * only raises attempts.
     */
    suspend fun updateStatus(contentHash: String, stage: String): TrackEnrichmentEntity {
        val current = queryByName(contentHash) ?: TrackEnrichmentEntity(contentHash = contentHash)
        val updated = when (stage) {
            "METADATA" -> current.copy(metaStatus = "RUNNING", attempts = current.attempts + 1)
            "LYRICS" -> current.copy(lyricsStatus = "RUNNING", attempts = current.attempts + 1)
            else -> current.copy(attempts = current.attempts + 1)
        }
        upsertRecord(updated)
        return updated
    }

    suspend fun ensureRecord(entry: CacheEntry) {
        val insertedId = ContextResolver.runOnDatabase(database = database, readOnly = false, inTransaction = true, callable = DispatchLambda4(this, entry, 22))
        // A -1L result from the first transactional write triggers a second write built from the
        // entry's kind, key and value.
        if (insertedId == -1L) {
            val key = entry.key()
            val value = entry.value()
            val kind = entry.kind()
            ContextResolver.runOnDatabase(database = database, readOnly = false, inTransaction = true, callable = EnrichmentTask(kind, key, value))
        }
    }

    suspend fun applyLyricsUpdate(update: TrackEnrichmentEntity) {
        // Without a stored row, the update is merged with itself and saved unchanged. Only the
        // lyrics fields come from the update. lastError keeps the stored value when the update has
        // none, and the retry time never moves back: stored 1000 with update 500 keeps 1000.
        val current = queryByName(update.contentHash) ?: update
        upsertRecord(current.copy(
            lyricsStatus = update.lyricsStatus,
            lyricsSource = update.lyricsSource,
            lastError = update.lastError ?: current.lastError,
            nextRetryEpoch = maxOf(current.nextRetryEpoch, update.nextRetryEpoch),
        ))
    }

    suspend fun mergeTrack(incoming: TrackEnrichmentEntity) {
        // This is the inverse of applyLyricsUpdate. The incoming row wins except for lyrics
        // progress, attempts, original tags and file-write fields, which are kept from the stored
        // row so that a metadata refresh cannot reset them.
        val current = queryByName(incoming.contentHash) ?: incoming
        upsertRecord(incoming.copy(
            lyricsStatus = current.lyricsStatus,
            lyricsSource = current.lyricsSource,
            attempts = current.attempts,
            lastError = incoming.lastError ?: current.lastError,
            nextRetryEpoch = maxOf(incoming.nextRetryEpoch, current.nextRetryEpoch),
            originalTitle = current.originalTitle,
            originalArtist = current.originalArtist,
            originalAlbum = current.originalAlbum,
            fileWriteStatus = current.fileWriteStatus,
            fileWriteAt = current.fileWriteAt,
            enrichmentAppliedAt = current.enrichmentAppliedAt,
        ))
    }

    suspend fun applyChanges(lyrics: LyricsEntity) {
        ContextResolver.runOnDatabase(database = database, readOnly = false, inTransaction = true, callable = DispatchLambda4(this, lyrics, 21))
    }

    suspend fun removeBetween(upper: Long, lower: Long) {
        // The first parameter is the upper bound, so removeBetween(200, 100) passes gte 100 and
        // lte 200.
        ContextResolver.runOnDatabase(database = database, readOnly = false, inTransaction = true, callable = SetRangeSuspendLambda(gte = lower, lte = upper, type = 0))
    }

    suspend fun queryByName(contentHash: String): TrackEnrichmentEntity? =
        ContextResolver.runOnDatabase(database = database, readOnly = true, inTransaction = false, callable = PathQuery(contentHash, 15)) as TrackEnrichmentEntity?

    suspend fun queryByTitle(title: String): LyricsEntity? =
        ContextResolver.runOnDatabase(database = database, readOnly = true, inTransaction = false, callable = PathQuery(title, 13)) as LyricsEntity?

    suspend fun saveOne(entity: TrackEnrichmentEntity) {
        // saveOne and replaceOne differ only in the action variant they pass, 0 or 1.
        ContextResolver.runInTransaction(database, VmActionLambda(this, entity, null, 0))
    }

    suspend fun replaceOne(entity: TrackEnrichmentEntity) {
        ContextResolver.runInTransaction(database, VmActionLambda(this, entity, null, 1))
    }

    suspend fun upsertRecord(entity: TrackEnrichmentEntity) {
        ContextResolver.runOnDatabase(database = database, readOnly = false, inTransaction = true, callable = InvokeWithEventAction(this, entity, 0))
    }
}
