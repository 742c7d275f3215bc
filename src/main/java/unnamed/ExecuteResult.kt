package unnamed

import coil3.Image as ErrorInfo
import coil3.decode.DataSource

/** The (possibly downsized) decoded image and where it came from. */
data class ExecuteResult(
    val image: ErrorInfo,
    val isSampled: Boolean,
    val dataSource: DataSource,
    val diskCacheKey: String?,
)
