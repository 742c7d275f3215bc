package unnamed

/**
 * Snapshot della sessione di ascolto in corso.
 */
data class SessionContext(
    val sessionPlayCounts: Map<Long, Int>,
    val recentArtists: List<String>,
) {
    val queueArtists: List<String> get() = recentArtists
}
