package unnamed

/** Outcome of NativeStemSplitter.splitStems. */
data class StemExportResult(
    val success: Boolean,
    val durationSeconds: Double,
    val frames: Long,
    val cancelled: Boolean,
    val error: String?,
)
