/*
 * Runs one incremental library scan. It reads music rows of at least five seconds from MediaStore,
 * drops ignored and user-excluded paths, and compares each row's modification time with what the
 * track store already holds. New or changed rows are tagged through the analyzer and upserted in
 * batches of 64. Stored rows that MediaStore no longer lists and whose files are gone are deleted.
 * The collector receives a start step, a progress step after each full batch, then a result with
 * added, updated and removed counts.
 */
package unnamed

import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import unnamed.TrackIndex as MusicScanner

/**
 * When forceUpdate is true, every filtered track counts as changed, so all are re-tagged and
 * rewritten whatever their stored modification times.
 */
class MusicScanFlow(
    private val scanner: MusicScanner,
    private val forceUpdate: Boolean,
) {

    suspend fun run(collector: FlowCollector<MusicScanStep>) {
        val startTime = System.currentTimeMillis()
        collector.emit(ScanSignals.started)

        // Takes only the current exclusion list, so edits made while the scan runs do not affect
        // it.
        val excludedFolders = scanner.exclusions.excludedFoldersFlow.first()

        // Music entries of at least five seconds from the external MediaStore volume
        val contentUri = MediaStore.Audio.Media.getContentUri("external")
        val projection = arrayOf(
            "_id", "_data", "_display_name", "mime_type", "_size", "duration",
            "date_modified", "title", "artist", "album",
        )
        val cursor = scanner.query.context.contentResolver.query(
            contentUri,
            projection,
            "is_music != 0 AND duration >= ?",
            arrayOf("5000"),
            null,
        )
        // A null cursor yields an empty list, which leaves every stored row a deletion candidate
        // whose file is then checked on disk.
        val mediaItems = cursor?.use { scanner.query.readTracks(it) } ?: emptyList()
        val tracks = mediaItems
            .filter { !MediaPaths.isIgnored(it.filePath) }
            .filterNot { entry ->
                val path = entry.filePath
                // With no exclusions, or a blank path, the entry is kept.
                if (excludedFolders.isEmpty() || path.isBlank()) return@filterNot false
                val lowerPath = path.lowercase(Locale.ROOT)
                // An absolute exclusion matches by prefix, any other one as a path segment
                excludedFolders.any { folder ->
                    val excluded = folder.trim().lowercase(Locale.ROOT)
                    // A non-absolute exclusion must match whole path segments, so "music" does
                    // not match "/sdcard/musicx/a.mp3".
                    !excluded.isBlank() && (
                        (excluded.startsWith("/") && lowerPath.startsWith(excluded)) ||
                            lowerPath.contains("/$excluded/") ||
                            lowerPath.startsWith("$excluded/")
                        )
                }
            }

        val dao = scanner.trackStore
        val mediaStoreItems = dao.getMediaStoreItems()
        // Maps stored id to stored modification seconds. A track is changed when its id is absent
        // or its time differs, e.g. stored 100 against MediaStore 105 re-tags it.
        val mediaStoreMap = mediaStoreItems.associateBy({ it.id }, { it.dateModifiedEpochSeconds })
        val mediaStoreIds = tracks.map { it.id }.toHashSet()
        val changed = tracks.filter { entry ->
            val existing = mediaStoreMap[entry.id]
            forceUpdate || existing == null || existing != entry.dateModifiedEpochSeconds
        }

        // A stored row is removed only if the filtered MediaStore list lacks its id and its file
        // is missing on disk, so rows dropped by exclusions but still present survive.
        val missingIds = mediaStoreItems
            .asSequence()
            .filter { it.id !in mediaStoreIds }
            .filterNot { File(it.filePath).exists() }
            .map { it.id }
            .toList()

        if (missingIds.isNotEmpty()) dao.deleteByIds(missingIds)

        var added = 0
        var updated = 0
        val batch = ArrayList<EpisodeDto>(64)

        // If hashing the file throws, the key falls back to id, size and modification time, e.g.
        // id 7, 4096 bytes, time 100 gives "ms:7:4096:100".
        changed.forEachIndexed { index, entry ->
            val contentKey = runCatching { UpdateFiles.computeSha256(File(entry.filePath)) }
                .getOrNull()
                ?: "ms:${entry.id}:" +
                buildString {
                    append(entry.sizeBytes)
                    append(':')
                    append(entry.dateModifiedEpochSeconds)
                }
            // A null analysis leaves the MediaStore hints for title, artist, album and duration,
            // and zero for sample rate and channels.
            val info = scanner.analyzer.analyze(Uri.parse(entry.uri))
            val replayGain = info?.replayGain

            batch.add(
                EpisodeDto(
                    id = entry.id,
                    contentHash = contentKey,
                    uri = entry.uri,
                    filePath = entry.filePath,
                    title = info?.title ?: entry.titleHint.ifBlank { entry.displayName },
                    artist = info?.artist ?: entry.artistHint,
                    album = info?.album ?: entry.albumHint,
                    albumArtist = null,
                    durationMs = info?.durationMs?.takeIf { it > 0L } ?: entry.durationMs,
                    trackNumber = info?.trackNumber,
                    discNumber = info?.discNumber,
                    year = info?.year,
                    genre = info?.genre,
                    sampleRateHz = info?.sampleRate ?: 0,
                    channelCount = info?.channels ?: 0,
                    bitrateBps = info?.bitrate,
                    mimeType = entry.mimeType,
                    sizeBytes = entry.sizeBytes,
                    dateModified = entry.dateModifiedEpochSeconds,
                    encoderDelayFrames = 0,
                    encoderPaddingFrames = 0,
                    rgTrackGainDb = replayGain?.trackGain,
                    rgTrackPeak = replayGain?.trackPeak,
                    rgAlbumGainDb = replayGain?.albumGain,
                    rgAlbumPeak = replayGain?.albumPeak,
                    kind = 0,
                )
            )
            // Added versus updated is judged against the store as read before the scan, so a
            // forced rescan counts existing rows as updated.
            if (mediaStoreMap.containsKey(entry.id)) updated++ else added++

            if (batch.size >= 64) {
                dao.upsertAll(batch)
                batch.clear()
                // Progress is reported only at batch boundaries, e.g. 150 changed tracks emit
                // 64/150 and 128/150.
                collector.emit(ScanProgress(index + 1, changed.size))
            }
        }

        // Writes the last partial batch, 22 tracks in the example above, without a progress step.
        if (batch.isNotEmpty()) {
            dao.upsertAll(batch)
        }

        val took = System.currentTimeMillis() - startTime
        Log.i(
            "DylaScan",
            "scan done: " +
                    buildString {
                        append(tracks.size)
                        append(" in MediaStore, ")
                        append(changed.size)
                        append(" needed tagging, added=")
                        append(added)
                        append(" updated=")
                        append(updated)
                        append(" removed=")
                        append(missingIds.size)
                        append(" in ")
                        append(took)
                        append(" ms")
                    }
        )
        // Emitted last; removed counts the ids deleted before tagging began.
        collector.emit(
            ScanResult(
                added = added,
                updated = updated,
                removed = missingIds.size
            )
        )
    }
}
