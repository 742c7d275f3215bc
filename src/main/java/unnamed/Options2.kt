package unnamed

import android.content.Context
import coil3.size.Size as DimensionPair
import coil3.size.Scale
import coil3.size.Precision
import okio.FileSystem as Dispatcher5
import coil3.request.CachePolicy

/**
 * Options of a request: context, size, scale, precision, disk cache key, file system,
 * cache policies and extras.
 */
internal data class Options2(
    val context: Context,
    val size: DimensionPair,
    val scale: Scale,
    val precision: Precision,
    val diskCacheKey: String?,
    val fileSystem: Dispatcher5,
    val memoryCachePolicy: CachePolicy,
    val diskCachePolicy: CachePolicy,
    val networkCachePolicy: CachePolicy,
    val extras: Extras
)
