/*
 * Keeps local playlists and their track lists in step with incoming data, running every query and
 * update through DbRunner.runSuspending on the db of the PlaylistSyncImpl that each method casts
 * this to. Playlists are matched by source and remote id, then by source and name, before a new
 * row is inserted. Tracks are keyed by content hash: new hashes are appended after the current
 * position, and syncTracks rewrites the order of hashes already stored.
 */
package unnamed

import unnamed.UriChecks as AppUiUtils

interface PlaylistSync {

    /**
     * Returns the local id of the matched or inserted row. A row matched by remote id gets the
     * incoming name. A row matched by name gets the remote id. Only when neither matches is a new
     * row inserted.
     */
    suspend fun insertPlaylist(playlist: PlaylistEntity): Long? {
        val impl = this as PlaylistSyncImpl
        val remoteId = playlist.sourceId
        if (remoteId != null) {
            val existing = DbRunner.runSuspending(impl.db, true, false, StringPairQuery(playlist.source, remoteId, 3)) as PlaylistEntity?
            if (existing != null) {
                if (existing.name != playlist.name) DbRunner.runSuspending(impl.db, false, true, StringLongUpdate(playlist.name, existing.id, 2))
                return existing.id
            }
            (DbRunner.runSuspending(impl.db, true, false, StringPairQuery(playlist.source, playlist.name, 2)) as PlaylistEntity?)?.let { byName ->
                DbRunner.runSuspending(impl.db, false, true, StringLongUpdate(remoteId, byName.id, 0))
                return byName.id
            }
        }
        val insertedId = (DbRunner.runSuspending(impl.db, false, true, EntityInsert(impl, playlist, 7)) as Number).toLong()
        // -1 means the insert was ignored because of a conflicting row
        if (insertedId != -1L) return insertedId
        // Without a remote id there is no key to find the conflicting row, so the method logs and
        // returns null.
        if (remoteId == null) {
            Logger2.fail("playlist insert was ignored but no existing row matched")
            return null
        }
        // Repeats the first lookup, so a conflicting row with the same source and remote id is
        // returned instead of failing.
        val existingAfterIgnore = DbRunner.runSuspending(impl.db, true, false, StringPairQuery(playlist.source, remoteId, 3)) as PlaylistEntity?
        if (existingAfterIgnore != null) return existingAfterIgnore.id
        Logger2.fail("playlist insert was ignored but no existing row matched")
        return null
    }

    suspend fun updateName(localId: Long, name: String?) {
        if (name.isNullOrBlank()) return
        val impl = this as PlaylistSyncImpl
        val current = (DbRunner.runSuspending(impl.db, true, false, LongQuery(localId, 13)) as PlaylistEntity?)?.artworkUri
        // a stored file value is not replaced by a non-file one
        if (AppUiUtils.isFileUri(current) && !AppUiUtils.isFileUri(name)) return
        // An unchanged value causes no write.
        if (current == name) return
        DbRunner.runSuspending(impl.db, false, true, StringLongUpdate(name, localId, 1))
    }

    suspend fun insertItems(playlistId: Long, items: List<String>, userId: Long) {
        if (items.isEmpty()) return
        val impl = this as PlaylistSyncImpl
        // Hashes already in the playlist are dropped, and distinct() also removes repeats within
        // items.
        val existing = (DbRunner.runSuspending(impl.db, true, false, LongQuery(playlistId, 14)) as Iterable<String>).toSet()
        val newHashes = items.distinct().filter { it !in existing }
        if (newHashes.isEmpty()) return
        // Positions continue from the returned value: if it is 4 and two new hashes arrive, they
        // get 5 and 6.
        var index = (DbRunner.runSuspending(impl.db, true, false, LongQuery(playlistId, 12)) as Number).toInt()
        val entities = newHashes.map {
            PlaylistTrackEntity(
                position = ++index,
                playlistId = playlistId,
                addedAtEpochSeconds = userId,
                contentHash = it
            )
        }
        DbRunner.runSuspending(impl.db, false, true, EntityInsert(impl, entities, 8))
    }

    suspend fun syncTracks(playlistId: Long, items: List<String>) {
        val impl = this as PlaylistSyncImpl
        val existing = DbRunner.runSuspending(impl.db, true, false, LongQuery(playlistId, 10)) as List<String>
        val existingSet = existing.toSet()
        val incomingUnique = items.distinct()
        val known = incomingUnique.filter { it in existingSet }
        val missingExisting = existing.filter { it !in incomingUnique.toSet() }
        // Incoming hashes already stored come first, in incoming order, then stored hashes absent
        // from items; unknown hashes are ignored. For example, stored [a,b,c] and items [c,x,a]
        // give [c,a,b].
        val desired = known + missingExisting
        if (desired == existing) return
        // Every hash gets an update with its new index, including hashes whose place did not
        // change.
        desired.forEachIndexed { index, hash ->
            DbRunner.runSuspending(impl.db, false, true, TrackIndexUpdate(playlistId, index, hash))
        }
    }
}
