package unnamed

/** What a model pack holds, for display. */
data class PackSummary(val title: String, val fileCount: Int, val bytes: Long)
