package unnamed

/**
 * Snapshot della sessione di ascolto in corso.
 */
data class SessionContext(
    val sessionPlayCounts: Map<String, Int>,
    val recentArtists: List<String>,
)
