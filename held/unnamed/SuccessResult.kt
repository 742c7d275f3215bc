package unnamed

/** Returned when an image request completes successfully. */
data class SuccessResult(
    override val image: fc2,
    override val request: vc2,
    val dataSource: w21,
    val memoryCacheKey: ym3?,
    val diskCacheKey: String?,
    val isSampled: Boolean,
    val isPlaceholderCached: Boolean,
) : zc2
