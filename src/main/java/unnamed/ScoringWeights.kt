package unnamed

/**
 * The Auto-DJ's picking weights: how far below the best score a track may still be drawn
 * ([windowThreshold]), exploration of rarely played tracks, the softmax [temperature], how many
 * recent tracks and artists are held back, and the score terms of [DocumentScorer].
 */
data class ScoringWeights(
    val windowThreshold: Float = 0.08f,
    val exploreMaxPlays: Int = 2,
    val topCount: Int = 5,
    val randomPickChance: Float = 0.1f,
    val temperature: Float = 0.15f,
    val recentWindowFraction: Float = 0.25f,
    val minRecentWindow: Int = 4,
    val maxRecentWindow: Int = 24,
    val recentArtistCount: Int = 2,
    val exploration: Float = 0.1f,
    val artistWindow: Int = 3,
    val boostWeight: Float = 0.2f,
    val baseWeight: Float = 0.1f,
    val repeatPenalty: Float = 0.5f,
    val repeatDecay: Float = 2f,
    val artistPenalty: Float = 0.15f,
    val sessionPenalty: Float = 0.1f,
)

/** What candidates are scored against: the planner (transition quality) and the weights. */
class ScoreSource(@JvmField val planner: TransitionPlanner, @JvmField val weights: ScoringWeights) {
    val settings: ScoreSource get() = this
    val exploration: Float get() = weights.exploration

    fun score(
        track: Document,
        seed: Document,
        ratings: Map<Long, Float>,
        history: SessionContext,
        recentIds: List<Long>,
        weights: ScoringWeights,
        window: Int,
    ): ScoredDocument = DocumentScorer(this, seed, ratings, history, recentIds, weights, window).invoke(track)
}

/** One scored candidate: the track, the planned transition into it and its score. */
class ScoredDocument(val document: Document, val transition: TransitionPlan, val score: Float) {
    val track: Document get() = document
    val finalScore: Float get() = score
    /** The score without the transition's quality: what the track brings beyond a smooth mix. */
    val breakdown: ScoredDocument get() = this
    val total: Float get() = score - transition.quality.coerceIn(0f, 1f)
}

/** A shortlist entry of the picker. */
class PickCandidate(val id: Long, val score: Float, val finalScore: Float, val playCount: Int)
