package unnamed

/** The (possibly downsized) decoded image and where it came from. */
data class ExecuteResult(
    val image: ErrorInfo,
    val isSampled: Boolean,
    val dataSource: DataSource,
    val diskCacheKey: String?,
)
