package unnamed

/** What StemSplitManager is doing. */
sealed class SplitState {
    object Idle : SplitState()
    /** Exporting the stems of [trackName]; [progress] runs 0..1. */
    data class Splitting(val trackName: String, val progress: Float) : SplitState()
    /** The stems of [trackName] play on decks 0 (harmonic) and 1 (percussive). */
    data class Live(val trackName: String, val artwork: String) : SplitState()
    data class Failed(val message: String) : SplitState()
}
