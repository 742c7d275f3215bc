package unnamed

/** A radio break ready for the host: one plugin's RadioBreak, bounded and cleaned by BreakRepository. */
data class BreakCard(
    val key: String,
    val text: String,
    val attribution: String?,
    val listenFullyUrl: String?,
    /** Tracks to play between breaks (the source's cadence). */
    val maxSegments: Int,
    val segments: List<Segment>,
    val visuals: List<Visual>,
    val pronunciations: Map<String, String>,
    val notes: List<String>,
) {
    data class Segment(val speaker: String, val text: String, val voice: Int)

    data class Visual(val url: String, val atSegment: Int)
}

/** The break last loaded from a plugin, kept for ten minutes. */
class CachedBreak(val pluginId: String, val breakId: String, val card: BreakCard, val loadedAt: Long)

/** Where radio breaks come from. */
interface BreakProvider {
    suspend fun loadBreak(): BreakCard?

    suspend fun finishBreak(key: String, heard: Boolean)
}

/** The break providers, asked in order. */
class BreakProviders(vararg providers: BreakProvider) : Iterable<BreakProvider> by providers.toList()

/** Tracks played since the last break, when it was, and whether a due break gave way to speech. */
class BreakState {
    @Volatile var count = 0
    @Volatile var last: Long? = null
    @Volatile var triggered = false
}
