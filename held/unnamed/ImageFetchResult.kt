package unnamed

/**
 * Fetch result holding the image, whether it was sampled, and its source.
 */
data class ImageFetchResult(
    val image: ErrorInfo,
    val isSampled: Boolean,
    val dataSource: DataSource,
) : FetchResult
