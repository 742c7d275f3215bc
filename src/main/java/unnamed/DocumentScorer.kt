/*
 * Scores a candidate document against the current one by adding the planned transition's quality
 * (clamped to 0..1), a bounded boost bonus and a bonus for few session plays, then subtracting
 * penalties for recent repeats, matching artists and repeated session plays. Each instance works
 * as a function over candidates and only reads its constructor inputs, keeping no state between
 * calls.
 */
package unnamed

import java.util.Locale
import kotlin.math.exp
import kotlin.math.max

class DocumentScorer(
    private val context: ScoreSource,
    private val document: Document,
    private val boosts: Map<Long, Float>,
    private val history: SessionContext,
    private val recentIds: List<Long>,
    private val weights: ScoringWeights,
    private val window: Int,
) : (Document) -> ScoredDocument {
    override fun invoke(prospective: Document): ScoredDocument {
        val transition = context.planner.planTransition(document, prospective, 1f, 0f)
        val docId = prospective.id
        // A missing or non-finite boost counts as 0; any other boost is clamped to -1..1.
        val boost = boosts[docId]
            ?.takeIf { it.isFinite() }
            ?.coerceIn(-1f, 1f)
            ?: 0f

        val quality = transition.quality
        val sessionCount = history.sessionPlayCounts[docId] ?: 0
        val plays = sessionCount.toFloat()
        val lastIndex = recentIds.indexOfLast { it == docId }
        val gapFromPrev = (recentIds.size - lastIndex).takeIf { lastIndex >= 0 && it > window }
        val artist = prospective.artist?.trim()?.takeIf { it.isNotEmpty() }?.lowercase(Locale.ROOT)
        var artistRepeats = 0
        if (artist != null && weights.artistWindow > 0) {
            val windowArtists = history.recentArtists.takeLast(weights.artistWindow)
            for (candidate in windowArtists) {
                val candidateArtist = candidate?.trim()?.lowercase(Locale.ROOT)
                if (candidateArtist == artist) {
                    artistRepeats++
                }
            }
        }

        val boostNorm = boost.coerceIn(-1f, 1f)
        // Because boostWeight is capped at 0.3, the bonus stays within -0.3..0.3.
        val boostBonus = (boostNorm * weights.boostWeight.coerceIn(0f, 0.3f))
        // Documents not yet played this session get the full base weight, a single play halves it
        val bootstrapBoost = when {
            plays <= 0f -> weights.baseWeight
            plays == 1f -> weights.baseWeight * 0.5f
            else -> 0f
        }
        // The penalty decays with distance; with a gap of 3 and repeatDecay 2 it is repeatPenalty
        // times exp(-1).
        val repeatPenalty = if (gapFromPrev != null && gapFromPrev >= 1) {
            weights.repeatPenalty * exp(-(gapFromPrev - 1).toFloat() / weights.repeatDecay)
        } else {
            0f
        }
        val artistPenalty = if (artistRepeats > 0) {
            // At most three artist matches count.
            weights.artistPenalty * artistRepeats.coerceAtMost(3)
        } else {
            0f
        }
        // The first session play costs nothing; a count of 3 costs twice sessionPenalty.
        val sessionPenalty = weights.sessionPenalty * max(0, sessionCount - 1)
        val score = quality.coerceIn(0f, 1f) +
            boostBonus +
            bootstrapBoost -
            repeatPenalty -
            artistPenalty -
            sessionPenalty
        return ScoredDocument(document = prospective, transition = transition, score = score)
    }
}
