/*
 * Caches, per video id, either a matched YouTube recording or the time when a search found none,
 * and stores them as JSON under the app's files directory. resolveMatch first loads that file once
 * through flush, answers from the cache when it can, skips songs with unusable titles or artists
 * or shorter than 30 seconds, and otherwise runs a SongSearchJob under one lookup lock before
 * recording and saving the outcome. downloadPart fetches a candidate into a cache file,
 * fingerprints it and then deletes the file.
 */
package unnamed

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.NoWhenBranchMatchedException
import org.json.JSONObject
import unnamed.Match as VideoMatch
import unnamed.AudioPrint as AudioData
import okhttp3.OkHttpClient as HttpClient

class MatchCache(context: Context, resolver: YouTubeResolver) {
    /**
     * Passes a result limit of 10 to the resolver.
     */
    val search: suspend (String) -> List<CandidateInfo> = { query -> resolver.search(query, 10) }
    val download: suspend (String, File, Int) -> Boolean = { videoId, file, maxSeconds ->
        resolver.download(videoId, file, maxSeconds)
    }
    val fingerprinter = AudioFingerprinter()
    private val matchesFile = File(context.filesDir, "youtube/matches.json")
    internal val partDir = File(context.cacheDir, "youtube-match")
    /**
     * The default logger discards every message.
     */
    internal val logger: (String) -> Unit = { }

    /**
     * Holds Found or MissingPosition values keyed by video id; it is read and written from
     * coroutines and from saveEntries.
     */
    private val entries = ConcurrentHashMap<String, MatchEntry>()
    internal val workScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Set after the first load attempt, even if reading the file failed, so the file is read at
     * most once per instance.
     */
    private var finished = false
    private val saveLock = Mutex()
    private val lookupLock = Mutex()

    /**
     * Returns only a stored match and never starts a search; a MissingPosition entry gives null.
     */
    suspend fun getMatch(videoId: String): VideoMatch? {
        flush()
        return (entries[videoId] as? Found)?.match
    }

    suspend fun resolveMatch(videoId: String, song: LocalSong, ephemeral: suspend () -> AudioData?): VideoMatch? {
        flush()
        entries[videoId]?.let { cached ->
            if (cached is Found) return cached.match
            // Any cached entry other than Found or MissingPosition is rejected with an exception.
            if (cached !is MissingPosition) {
                throw NoWhenBranchMatchedException()
            }
            // Songs not found on YouTube are retried after three days.
            if (System.currentTimeMillis() - cached.position < 259200000) {
                return null
            }
        }

        // A 25-second song returns null here without caching anything, so it is checked again on
        // the next call.
        if (!MusicTitleUtils.isUsableTitle(song.title) || !MusicTitleUtils.isUsableTitle(song.artist) || song.durationMs < 30000) {
            return null
        }

        return lookupLock.withLock {
            (entries[videoId] as? Found)?.let { return@withLock it.match }
            val startedAt = System.currentTimeMillis()
            val result = runCatching { coroutineScope(SongSearchJob(song, this@MatchCache, ephemeral)) }
            (result.exceptionOrNull() as? CancellationException)?.let { throw it }
            result.exceptionOrNull()?.let { e -> logger("\"${song.title}\": ${e.javaClass.simpleName}: ${e.message}") }
            if (result.isFailure) return@withLock null
            val match = result.getOrNull()
            // A search with no match records the current time, which starts the three-day wait.
            entries[videoId] = if (match != null) Found(match) else MissingPosition(System.currentTimeMillis())
            saveEntries()
            // A match logs as, for example, "abc (bits 0.125, 1500 ms) in 840 ms".
            logger("\"${song.title}\" / ${song.artist}: ${if (match == null) "not on YouTube as recorded" else "${match.videoId} (bits ${String.format("%.3f", match.bitErrorRate)}, ${match.offsetMs} ms)"} in ${System.currentTimeMillis() - startedAt} ms")
            match
        }
    }

    // Loads the stored matches once.
    private suspend fun flush() {
        if (finished) return
        saveLock.withLock {
            // Checked again under the lock so that concurrent first callers load the file only
            // once.
            if (finished) return@withLock
            withContext(Dispatchers.IO) {
                runCatching {
                    if (!matchesFile.exists()) return@runCatching
                    val json = JSONObject(matchesFile.readText())
                    // Each key is a video id; if any object fails to parse, the rest are skipped
                    // and entries already read are kept.
                    for (videoId in json.keys()) {
                        val obj = json.getJSONObject(videoId)
                        entries[videoId] = if (obj.has("missing")) {
                            MissingPosition(obj.getLong("missing"))
                        } else {
                            Found(
                                VideoMatch(
                                    obj.getString("v"),
                                    obj.getString("t"),
                                    obj.getString("c"),
                                    obj.getLong("d"),
                                    obj.getDouble("ber"),
                                    obj.getLong("off")
                                )
                            )
                        }
                    }
                }
            }
            finished = true
        }
    }

    @Synchronized
    private fun saveEntries() {
        runCatching {
            val json = JSONObject()
            entries.forEach { (videoId, e) ->
                val obj = when (e) {
                    is Found -> JSONObject()
                        .put("v", e.match.videoId)
                        .put("t", e.match.title)
                        .put("c", e.match.channel)
                        .put("d", e.match.durationMs)
                        .put("ber", e.match.bitErrorRate)
                        .put("off", e.match.offsetMs)
                    is MissingPosition -> JSONObject().put("missing", e.position)
                    else -> return@forEach
                }
                json.put(videoId, obj)
            }
            matchesFile.parentFile?.mkdirs()
            val tmp = File(matchesFile.parentFile, matchesFile.name + ".tmp")
            tmp.writeText(json.toString())
            if (!tmp.renameTo(matchesFile)) {
                matchesFile.delete()
                tmp.renameTo(matchesFile)
            }
        }
    }

    suspend fun downloadPart(candidate: CandidateInfo): AudioData? {
        // The finally block deletes the part file on success, on a failed download and on an
        // exception.
        val partFile = File(partDir, "${candidate.id}.part")
        return try {
            // Passes 35 as the maxSeconds limit to the download.
            val ok = download(candidate.id, partFile, 35)
            if (!ok) return null
            withContext(Dispatchers.Default) { fingerprinter.fingerprint(partFile) }
        } finally {
            partFile.delete()
        }
    }

    companion object {
        /**
         * Shared client whose whole-call timeout is 30 seconds.
         */
        val httpClient = HttpClient.Builder().callTimeout(30L, TimeUnit.SECONDS).build()
    }
}
