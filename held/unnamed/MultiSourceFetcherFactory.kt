/*
 * Builds a fetcher for one kind of image source, chosen once by the type byte given at
 * construction. Each branch casts the data to the type it expects, then returns a fetcher or null
 * when the data is not one it handles. Byte arrays, ByteBuffers and Drawables all go to
 * BufferSourceFetcher with distinct type codes. URI sources go to UriFetcher or DataUriFetcher
 * depending on their scheme and path.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import java.nio.ByteBuffer

class MultiSourceFetcherFactory(val type: Byte) : FetcherFactory {
    override fun create(data: Any, options: RequestOptions, imageLoader: Pipeline2): Fetcher? {
        // Each branch's cast throws ClassCastException if data is not of that branch's type. Any
        // type value outside 0 to 8 falls through to the android.resource branch.
        return when (type.toInt()) {
            0 -> {
                (data as DataUriSource).run {
                    val isAssetUri1 = (scheme == "file") && pathSegments.firstOrNull() == "android_asset"
                    if (isAssetUri1) UriFetcher(uri = this, options = options, type = 0) else null
                }
            }
            1 -> {
                (data as Bitmap).run {
                    BitmapFetcher(bitmap = this)
                }
            }
            2 -> {
                (data as ByteArray).run {
                    BufferSourceFetcher(buffer = this, options = options, type = 0)
                }
            }
            3 -> {
                (data as ByteBuffer).run {
                    BufferSourceFetcher(buffer = this, options = options, type = 1)
                }
            }
            4 -> {
                (data as DataUriSource).run {
                    if (scheme == "content") UriFetcher(uri = this, options = options, type = 1) else null
                }
            }
            5 -> {
                (data as DataUriSource).run {
                    if (scheme == "data") DataUriFetcher(uri = this, options = options) else null
                }
            }
            6 -> {
                (data as Drawable).run {
                    BufferSourceFetcher(buffer = this, options = options, type = 2)
                }
            }
            7 -> {
                (data as DataUriSource).run {
                    // A missing scheme counts as a local file too, so a bare path like
                    // /sdcard/a.png qualifies, while a URI with no path gives null.
                    val isContentUri = scheme == null || scheme == "file"

                    when (isContentUri && (path != null)) {
                        true -> {
                            val isResourceContentUri = scheme == "file" && pathSegments.firstOrNull() == "android_asset"

                            if (isResourceContentUri) null else UriFetcher(uri = this, options = options, type = 2)
                        }
                        else -> null
                    }
                }
            }
            8 -> {
                (data as DataUriSource).run {
                    if (scheme == "jar:file") UriFetcher(uri = this, options = options, type = 3) else null
                }
            }
            else -> {
                (data as DataUriSource).run {
                    if (scheme == "android.resource") UriFetcher(uri = this, options = options, type = 4) else null
                }
            }
        }
    }
}
