/*
 * Holds the playback timing, history and scoring settings, with defaults for each field.
 */
package unnamed

data class PlaybackConfig(
    val pollIntervalMs: Long = 50L,
    val maxPollIntervalMs: Long = 1000L,
    val prepareLeadSeconds: Double = 5.0,

    val fallbackTailSeconds: Long = 20L,
    val historyLimit: Int = 64,
    val selectionRetryMs: Long = 5000L,

    val diversity: ScoringWeights = ScoringWeights()
) {
    init {
        // A NaN or infinite lead time makes construction throw IllegalArgumentException.
        require(prepareLeadSeconds.isFinite())
    }

    /**
     * Prints the fields under the label Config rather than the class name.
     */
    override fun toString(): String =
        "Config(pollIntervalMs=$pollIntervalMs, maxPollIntervalMs=$maxPollIntervalMs, prepareLeadSeconds=$prepareLeadSeconds, fallbackTailSeconds=$fallbackTailSeconds, historyLimit=$historyLimit, selectionRetryMs=$selectionRetryMs, diversity=$diversity)"
}
