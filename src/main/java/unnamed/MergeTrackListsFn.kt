/*
 * Joins playlist rows with their track counts by playlist id, keeping the rows' order. A playlist
 * with no count row gets 0, and if an id repeats in the counts, the last one wins.
 */
package unnamed

import unnamed.PlaylistEntity as PlaylistRow

internal fun mergeTrackLists(
    tracks: List<PlaylistRow>,
    trackCounts: List<PlaylistCount>
): List<PlaylistSummary> {
    val countByPlaylistId = trackCounts.associate { row ->
        row.playlistId to row.trackCount
    }

    return tracks.map { row ->
        val count = countByPlaylistId[row.id] ?: 0
        PlaylistSummary(
            id = row.id,
            name = row.name,
            source = row.source,
            trackCount = count,
            artworkUri = row.artworkUri,
        )
    }
}
