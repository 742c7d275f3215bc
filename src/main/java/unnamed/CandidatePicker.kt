/*
 * Chooses the track to play after a seed and returns every surviving scored candidate with the
 * chosen one first. The single suspend method runs repeated passes over the same track list. Each
 * pass excludes the seed, the most recent history ids inside a window sized from the pool, and
 * recent queue artists plus, usually, the seed artist, then scores the survivors with the
 * configured scorer. From the scored list it builds a shortlist near the top score, sometimes
 * swaps in a lower-scoring, rarely played set, and draws one by a softmax over final scores using
 * the config's random source.
 */
package unnamed

import java.util.Locale
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Picks the next track after [seedTrack] from [tracks].
 *
 * Returns the scored candidates with the picked track first. When no candidate survives the
 * filters, the recent-id history is relaxed by dropping one more of its oldest entries per pass.
 */
internal class CandidatePicker(
    private val tracks: List<Document>,
    private val seedTrack: Document,
    private val playCounts: Map<Long, Int>,
    private val queueKeys: List<String>,
    private val recentIds: List<Long>,
    private val config: PlaybackController,
    private val trackRatings: Map<Long, Float>,
    private val nextWeights: ScoringWeights,
) {
    suspend fun pickBestFromScored(scope: CoroutineScope): List<Document> {
        val exceptSeed = tracks.filter { it.id != seedTrack.id }
        if (exceptSeed.isEmpty()) return emptyList()
        val rawSeedArtist = seedTrack.artist
        val seedId = seedTrack.id
        // If every other track shares the seed's artist, the seed artist is not used for filtering.
        val seedEffectiveArtist =
            if (exceptSeed.all { it.artist?.equals(rawSeedArtist, ignoreCase = true) == true }) null else rawSeedArtist

        val ctx = SessionContext(playCounts, queueKeys)
        for (dropped in 0..recentIds.size) {
            // A cancelled scope throws here at the start of each pass, so no partial result is
            // returned.
            scope.ensureActive()
            val scorer = config.scorer
            // Pass 0 uses the full history and pass n drops its first n entries; the last pass
            // runs with an empty history, leaving only the seed id excluded.
            val recent = recentIds.drop(dropped)
            val settings = scorer.settings
            val candidates = exceptSeed.filter { it.id != seedId }
            // The pool counts the candidates plus the seed, so nine other tracks give a pool of
            // 10.
            val poolSize = if (exceptSeed.any { it.id == seedId }) exceptSeed.size else candidates.size + 1
            val baseWeights = settings.weights
            val poolCount = poolSize.coerceAtLeast(0)
            // Number of most recent ids that may not be picked again.
            val window = if (poolCount < 30) {
                // Small pools exclude all but three tracks, with a floor of two and a cap of the
                // pool: pool 10 gives 7, pool 4 gives 2, pool 2 gives 2.
                max(2, poolCount - 3).coerceAtLeast(0).coerceAtMost(poolCount)
            } else {
                (poolCount * baseWeights.recentWindowFraction).roundToInt()
                    .coerceIn(baseWeights.minRecentWindow, baseWeights.maxRecentWindow)
                    .coerceAtMost(poolCount)
            }
            // The window is taken from the end of the trimmed history, so dropping entries from
            // the front changes the exclusions only once fewer than window ids remain.
            val excludedIds = recent.takeLast(window).toSet() + seedId

            val recentArtistCount = baseWeights.recentArtistCount
            val queueArtists = ctx.queueArtists
            val recentArtists = if (recentArtistCount > 0 && queueArtists.isNotEmpty()) {
                // Artists are compared trimmed and lower-cased with Locale.ROOT, and null or blank
                // queue entries are skipped; the filters below normalise track artists the same
                // way.
                queueArtists.takeLast(recentArtistCount)
                    .mapNotNull { artist -> artist?.trim()?.takeIf { it.isNotEmpty() }?.lowercase(Locale.ROOT) }
                    .toSet()
            } else {
                emptySet()
            }
            val excludedArtists = recentArtists.toMutableSet()
            seedEffectiveArtist?.trim()?.takeIf { it.isNotEmpty() }?.let { excludedArtists.add(it.lowercase(Locale.ROOT)) }
            // Drop the artist filter when it would exclude every track the id filter lets through.
            val artistFilter: Set<String> = if (
                candidates.all { track ->
                    track.id in excludedIds ||
                        track.artist?.let { it.trim().lowercase(Locale.ROOT) in excludedArtists } == true
                }
            ) {
                emptySet()
            } else {
                excludedArtists
            }

            // Exploration is clamped to 0..0.3 only for this scoring call, while the other weights
            // pass through unchanged.
            val tierWeights = baseWeights.copy(exploration = settings.exploration.coerceIn(0f, 0.3f))
            val scored = candidates.asSequence()
                .filter { it.id !in excludedIds }
                .filter { track ->
                    val artist = track.artist
                    artist == null || artist.trim().lowercase(Locale.ROOT) !in artistFilter
                }
                .map { scorer.score(it, seedTrack, trackRatings, ctx, recent, tierWeights, window) }
                .sortedByDescending { it.finalScore }
                .toList()
            if (scored.isNotEmpty()) {
                val options = scored.map {
                    PickCandidate(it.track.id, it.breakdown.total, it.finalScore, playCounts[it.track.id] ?: 0)
                }
                val random = config.random
                val picked: PickCandidate? = if (options.isEmpty()) {
                    null
                } else if (options.size == 1) {
                    options.first()
                } else {
                    // The shortlist is judged on score, while the ordering and the draw below use
                    // finalScore.
                    val maxScore = options.maxOf { it.score }
                    // Tracks scoring within the threshold of the best one.
                    var shortlist: List<PickCandidate> = options.filter { it.score >= maxScore - nextWeights.windowThreshold }
                    if (shortlist.isEmpty()) {
                        // If the threshold is negative, no option may qualify, and the fallback is
                        // the first option, which has the highest final score.
                        shortlist = options.take(1)
                    }
                    // Occasionally pick among tracks outside the top window instead.
                    val explore = options.asSequence()
                        .filter { it.playCount < nextWeights.exploreMaxPlays }
                        .filter { it.score < maxScore - nextWeights.windowThreshold }
                        .sortedWith(compareByDescending<PickCandidate> { it.score }.thenBy { it.playCount })
                        .take(nextWeights.topCount)
                        .toList()
                    // The random float is drawn only when an explore set exists, so with a seeded
                    // random source this decides whether later draws shift.
                    if (explore.isNotEmpty() && random.nextFloat() < nextWeights.randomPickChance) {
                        shortlist = explore
                    }
                    val temperature = nextWeights.temperature
                    // Softmax draw over the shortlist's final scores.
                    val drawn = run {
                        if (shortlist.isEmpty()) return@run null
                        if (shortlist.size == 1) return@run shortlist.first()
                        val safeTemperature = temperature.coerceAtLeast(0.0001f)
                        val maxFinal = shortlist.maxOf { it.finalScore }
                        // Subtracting the top final score keeps the exponent at or below zero;
                        // final scores 1.0 and 0.5 with temperature 0.5 give weights 1 and about
                        // 0.37, so roughly 73% and 27%.
                        val weights = DoubleArray(shortlist.size) { index ->
                            exp(((shortlist[index].finalScore - maxFinal) / safeTemperature).toDouble()).coerceAtLeast(1e-12)
                        }
                        // A point in [0, sum) is walked through the cumulative weights, and the
                        // first index that brings it to zero or below is picked.
                        var remaining = random.nextDouble() * weights.sum()
                        for (index in weights.indices) {
                            remaining -= weights[index]
                            if (remaining <= 0.0) return@run shortlist[index]
                        }
                        // Reached only if rounding leaves a tiny positive remainder after the last
                        // weight.
                        shortlist.last()
                    }
                    drawn ?: options.first()
                }
                val chosen = picked ?: options.first()

                val byId = scored.associateBy { it.track.id }
                // The lead is looked up among the scored tracks, so the result always starts with
                // a track that passed this pass's filters.
                val lead = byId[chosen.id]?.track ?: scored.first().track
                // The remaining tracks keep their descending finalScore order.
                val rest = scored.map { it.track }.filter { it.id != lead.id }
                return listOf(lead) + rest
            }
        }
        return emptyList()
    }
}
