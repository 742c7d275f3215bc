/*
 * Looks for an online video that matches a local song. The song's audio print is computed in the
 * background while both word orders of artist and title are searched in parallel. Results are
 * filtered by duration, scored and ranked, and the top four are downloaded with at most three
 * running at once. Each downloaded print is compared with the song's print in ranking order, and
 * the first close match is returned. Work that is still pending is cancelled on every early exit.
 */
package unnamed

import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import unnamed.Match as VideoMatch

/**
 * The print job and the searches are children of the given scope, while downloads run in
 * matchCache.workScope.
 */
internal class SongSearchJob(private val song: LocalSong, private val matchCache: MatchCache, private val callback: suspend () -> AudioPrint?) : suspend (CoroutineScope) -> VideoMatch? {
    override suspend fun invoke(scope: CoroutineScope): VideoMatch? {
        val searchTime = System.currentTimeMillis()
        // Starting the print first lets it overlap the searches. It is cancelled if no candidate
        // survives filtering.
        val songPath = scope.async(Dispatchers.Default) {
            callback()
        }

        val songTitle = song.title
        val artist = song.artist
        val query = listOf(
            "$artist ${MusicTitleUtils.stripRemasterTag(songTitle)}",
            "${MusicTitleUtils.stripRemasterTag(songTitle)} $artist"
        )
        val candidates = query.distinct().map { q ->
            scope.async {
                // runCatching keeps one failing search from failing the other through the shared
                // scope.
                runCatching { matchCache.search(q) }
            }
        }
        val list = candidates.awaitAll()

        // Only give up when every search failed
        if (list.all { it.isFailure }) {
            // list is never empty here, because distinct keeps at least one of the two query
            // strings.
            throw list.first().exceptionOrNull()!!
        }

        val songAlbum = song.album.orEmpty()
        val titleWords = MusicTitleUtils.tokenize(MusicTitleUtils.stripRemasterTag(songTitle))
        val artistWords = MusicTitleUtils.tokenize(artist)
        val menuTitleWords = MusicTitleUtils.normalizeTitle(songTitle)
        val videoTitleWords = MusicTitleUtils.findVersionWords("$menuTitleWords ${MusicTitleUtils.normalizeTitle(songAlbum)}")

        // Failed searches add nothing. Duplicate ids are dropped before scoring, and only the four
        // best-scoring matches are kept.
        val sortedCandidates = list.flatMap { it.getOrDefault(emptyList<CandidateInfo>()) }
            .asSequence()
            .distinctBy { it.id }
            .filter { it.lastsAsLongAs(song) }
            .map { candidate ->
                MusicTitleUtils.score(candidate, titleWords, artistWords, videoTitleWords, song)
            }
            .filter { it.isMatch }
            .sortedWith(compareByDescending { it.score })
            .toList()
            .take(4)
        val songSearchTime = System.currentTimeMillis() - searchTime

        if (sortedCandidates.isEmpty()) {
            songPath.cancel()
            matchCache.logger("  nothing as long as the song (searched in $songSearchTime ms)")
            return null
        }

        matchCache.logger("  ${sortedCandidates.size} to listen to; searched in $songSearchTime ms")
        matchCache.partDir.mkdirs()

        // At most three candidates are fetched at once
        val semaphore = Semaphore(3)
        // Because workScope is not the caller's scope, these jobs are not cancelled with it, so
        // the code cancels them itself when it returns early.
        val ytAsync = sortedCandidates.map { sortedCandidate ->
            matchCache.workScope.async {
                semaphore.withPermit { matchCache.downloadPart(sortedCandidate.video) }
            }
        }
        val songPrint = songPath.await()
        if (songPrint == null) {
            ytAsync.forEach { it.cancel() }
            return null
        }
        // The length uses integer division: 431 entries give 431*128/5512 = 10.
        matchCache.logger(
            "  own print (${(songPrint.data.size * 128) / 5512} s) " +
                    "by ${System.currentTimeMillis() - searchTime} ms"
        )

        // Awaiting in ranking order means a higher-scored candidate wins even if a lower one
        // finishes first. Downloads that yield null are skipped.
        ytAsync.forEachIndexed { ix, videoJob ->
            val ytPrint = videoJob.await() ?: return@forEachIndexed
            val videoinfo = sortedCandidates[ix].video
            val matchLength = (ytPrint.data.size * 128) / 5512
            val m = withContext(Dispatchers.Default) { songPrint.compareWith(ytPrint) }
            matchCache.logger(
                "  ${videoinfo.title} ($matchLength s) " +
                        "\"${videoinfo.channel}\": " +
                        "bits ${"%.3f".format(m.bitError)}, ${m.offsetMs} ms, by " +
                        "${System.currentTimeMillis() - searchTime} ms"
            )
            // Accept the first candidate whose print matches closely enough
            if (m.bitError <= 0.25 && abs(m.offsetMs) <= 1500L && m.overlapMs >= 20_000L) {
                ytAsync.forEach { it.cancel() }
                return VideoMatch(videoinfo.id, videoinfo.title, videoinfo.channel, videoinfo.durationMs, m.bitError, m.offsetMs)
            }
        }
        // No candidate passed the thresholds. Every download job has already been awaited at this
        // point.
        return null
    }
}
