/*
 * Runs one of many small jobs, picked by a byte code, on a single payload and returns that job's
 * result. Jobs run only for their effect return Unit. Each branch first casts the payload to the
 * type its code expects. Codes 0 to 28 each have their own branch, and any other code reads and
 * parses a model manifest from the payload's assets. The longest branch, code 5, decodes a bitmap
 * in several passes: it reads the bounds and the EXIF orientation through peeks of the source,
 * sets the sample size, density scaling and config, decodes, then draws any flip or rotation into
 * a new bitmap.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.net.wifi.WifiManager
import com.garmetix.app.DylaApplication
import com.garmetix.engine.NativeAudioEngine
import com.garmetix.playback.models.ModelDownloadWorker
import java.io.IOException
import java.security.MessageDigest
import java.security.cert.X509Certificate
import kotlin.io.readText
import kotlin.jvm.internal.KTypeParameterBase
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.time.AbstractLongTimeSource

/**
 * Holds only the branch code and the payload, so each call to invoke runs the same branch again on
 * the same payload.
 */
class TaskDispatcher(
    val kind: Byte,
    val payload: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        // If the payload is the wrong type for its code, the cast fails with a ClassCastException
        // before the branch does any work.
        return when (kind) {
            0.toByte() -> AbstractLongTimeSource.a(payload as AbstractLongTimeSource)
            1.toByte() -> {
                val h = payload as SqlDatabaseHolder
                // runCatching turns any failure in getting the Wi-Fi service or creating the lock
                // into a null result. The lock is set not to count references, so a single release
                // frees it however many times it was acquired.
                runCatching {
                    ((h.context as Context).applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                        .createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "acme:co-talkie")
                        .apply { setReferenceCounted(false) }
                }.getOrNull()
            }

            2.toByte() -> (payload as Context3).resolve()
            3.toByte() -> {
                (payload as AudioHolder).target
                throw ClassCastException()
            }
            4.toByte() -> payload as StoredInstance
            5.toByte() -> {
                val e = payload as BitmapDecodeTask
                val options = BitmapFactory.Options()
                val request = e.options
                // The opened stream is wrapped in ErrorCapture, and its exception field is checked
                // and rethrown after each pass over the source.
                val errorCapture = ErrorCapture(e.source.open())
                val source = PeekableSource(errorCapture)

                // Read only the bounds first.
                options.inJustDecodeBounds = true
                // With inJustDecodeBounds set, BitmapFactory fills outWidth, outHeight,
                // outMimeType and outConfig but allocates no pixels. This pass and the EXIF pass
                // read through source.peek(); only the final decode reads through source itself.
                BitmapFactory.decodeStream(SourceInputStream(source.peek(), 2), null, options)
                (errorCapture.exception as Exception?)?.let { throw it }
                options.inJustDecodeBounds = false

                SharedPaint.paint
                val mimeType = options.outMimeType
                e.policy

                // Read the EXIF orientation for formats that carry it.
                val orientation =
                    if (mimeType != null &&
                        (
                            mimeType == "image/jpeg" ||
                                mimeType == "image/webp" ||
                                mimeType == "image/heic" ||
                                mimeType == "image/heif"
                        )
                    ) {
                        ExifStreamReader.verboseLogging
                        val exif = ExifStreamReader(ExifInputStream(SourceInputStream(source.peek(), 2)))
                        // A missing Orientation tag, or one whose value can't be parsed, counts as
                        // 1, the normal orientation. The EXIF values 2, 4, 5 and 7 are the
                        // mirrored ones.
                        val flipOrientation =
                            exif.getEntry("Orientation")?.let {
                                try {
                                    it.intValue(exif.byteOrder)
                                } catch (ignored: NumberFormatException) {
                                    1
                                }
                            } ?: 1
                        val flipped =
                            flipOrientation == 2 || flipOrientation == 7 || flipOrientation == 4 || flipOrientation == 5
                        val rotationOrientation =
                            exif.getEntry("Orientation")?.let {
                                try {
                                    it.intValue(exif.byteOrder)
                                } catch (ignored: NumberFormatException) {
                                    1
                                }
                            } ?: 1
                        // Example: orientation 6 gives 90 degrees with no flip, 7 gives 90 degrees
                        // flipped, and 3 gives 180 degrees with no flip.
                        val degrees =
                            when (rotationOrientation) {
                                3, 4 -> 180
                                5, 8 -> 270
                                6, 7 -> 90
                                else -> 0
                            }
                        ExifRotation(degrees, flipped)
                    } else {
                        ExifRotation.NONE
                    }

                val rotation = orientation.rotation
                val flipHorizontally = orientation.flipHorizontally
                (errorCapture.exception as Exception?)?.let { throw it }

                // Asks BitmapFactory for an immutable bitmap; the rotation step below draws into a
                // new bitmap rather than changing this one.
                options.inMutable = false
                val colorSpace = ExtraReader.read(request, BitmapKeys.colorSpace)
                val context = request.context
                if (colorSpace != null) {
                    // The preferred color space is only set when the request gives one, so
                    // otherwise BitmapFactory's default stays.
                    options.inPreferredColorSpace = ExtraReader.read(request, BitmapKeys.colorSpace)
                }
                options.inPremultiplied = ExtraReader.read(request, BitmapKeys.premultipliedAlpha)

                // Set the config
                var config = ExtraReader.read(request, BitmapKeys.bitmapConfig)
                // A flip or rotation is drawn with a Canvas into a copy created with the decoded
                // bitmap's config. That config has to be a software one, so a null or HARDWARE
                // config becomes ARGB_8888.
                if ((flipHorizontally || rotation > 0) && (config == null || config == Bitmap.Config.HARDWARE)) {
                    config = Bitmap.Config.ARGB_8888
                }

                // RGB_565 is chosen only for JPEG, which has no alpha channel. It halves the bytes
                // per pixel compared with ARGB_8888.
                if (ExtraReader.read(request, BitmapKeys.allowRgb565) &&
                    config == Bitmap.Config.ARGB_8888 &&
                    options.outMimeType == "image/jpeg"
                ) {
                    config = Bitmap.Config.RGB_565
                }

                options.inPreferredConfig = if (options.outConfig == Bitmap.Config.RGBA_F16 && config != Bitmap.Config.HARDWARE) {
                    // Keep a wide-gamut source in RGBA_F16 unless a hardware bitmap was asked for.
                    Bitmap.Config.RGBA_F16
                } else {
                    config
                }

                // If the bounds pass could not read a size, the image is decoded at full size with
                // no subsampling or scaling.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    // Width and height as they are after rotation.
                    val srcWidth = if (rotation == 90 || rotation == 270) options.outHeight else options.outWidth
                    val srcHeight = if (rotation == 90 || rotation == 270) options.outWidth else options.outHeight

                    val scale = request.scale
                    val dstSize =
                        SizeResolvers.computePixelDstSize(
                            srcWidth,
                            srcHeight,
                            request.size,
                            scale,
                            ExtraReader.read(request, SizeKeys.maxSize),
                        )
                    // Width in the high 32 bits, height in the low 32 bits.
                    val dstWidth = (dstSize shr 32).toInt()
                    val dstHeight = (dstSize and 0xffffffffL).toInt()

                    // Calculate the sample size.
                    val widthRatio = Integer.highestOneBit(srcWidth / dstWidth)
                    val heightRatio = Integer.highestOneBit(srcHeight / dstHeight)
                    // Example: a 4000x3000 source with a 1000x1000 target gives ratios
                    // highestOneBit(4) = 4 and highestOneBit(3) = 2. Ordinal 0 takes 2 and ordinal
                    // 1 takes 4. A target larger than the source gives a ratio of 0, which is
                    // raised to 1.
                    options.inSampleSize =
                        when (scale.ordinal) {
                            0 -> minOf(widthRatio, heightRatio)
                            1 -> maxOf(widthRatio, heightRatio)
                            else -> throw NoWhenBranchMatchedException()
                        }.coerceAtLeast(1)

                    // Calculate the exact scale.
                    val sampledWidth = srcWidth / options.inSampleSize.toDouble()
                    val limit = ExtraReader.read(request, SizeKeys.maxSize)
                    val widthScale = dstWidth / sampledWidth
                    val sampledHeight = srcHeight / options.inSampleSize.toDouble()
                    val heightScale = dstHeight / sampledHeight
                    // Continuing the example with sample size 2, the sampled size is 2000x1500 and
                    // the scales are 0.5 and about 0.667. Ordinal 0 takes 0.667, giving about
                    // 1333x1000, which covers the target. Ordinal 1 takes 0.5, giving 1000x750,
                    // which fits inside it. The pixel limits and INEXACT precision below can only
                    // lower this value.
                    var exactScale =
                        when (scale.ordinal) {
                            0 -> maxOf(widthScale, heightScale)
                            1 -> minOf(widthScale, heightScale)
                            else -> throw NoWhenBranchMatchedException()
                        }
                    val widthLimit = limit.width
                    if (widthLimit is PixelDimension) {
                        exactScale = exactScale.coerceAtMost(widthLimit.px / sampledWidth)
                    }
                    val heightLimit = limit.height
                    if (heightLimit is PixelDimension) {
                        exactScale = exactScale.coerceAtMost(heightLimit.px / sampledHeight)
                    }
                    if (request.precision == SizePrecision.INEXACT) {
                        exactScale = exactScale.coerceAtMost(1.0)
                    }

                    val unscaled = exactScale == 1.0
                    options.inScaled = !unscaled
                    // BitmapFactory scales by inTargetDensity / inDensity. Putting Int.MAX_VALUE
                    // on one side keeps the rounding error on the other side small. For example,
                    // exactScale 0.5 gives an inTargetDensity of about half of Int.MAX_VALUE.
                    if (!unscaled) {
                        if (exactScale > 1.0) {
                            // Upscale the image.
                            options.inDensity = (Int.MAX_VALUE / exactScale).roundToInt()
                            options.inTargetDensity = Int.MAX_VALUE
                        } else {
                            // Downscale the image.
                            options.inDensity = Int.MAX_VALUE
                            options.inTargetDensity = (Int.MAX_VALUE * exactScale).roundToInt()
                        }
                    }
                } else {
                    options.inSampleSize = 1
                    options.inScaled = false
                }

                // Decode the bitmap; this closes the source.
                var bitmap = source.use { BitmapFactory.decodeStream(SourceInputStream(it, 2), null, options) }
                (errorCapture.exception as Exception?)?.let { throw it }

                if (bitmap != null) {
                    // Setting the bitmap's density to the display density means the BitmapDrawable
                    // does not scale it again for the screen.
                    bitmap.density = context.resources.displayMetrics.densityDpi

                    // Apply the flip and rotation.
                    if (flipHorizontally || rotation > 0) {
                        val matrix = Matrix()
                        val dx = bitmap.width / 2f
                        val dy = bitmap.height / 2f

                        if (flipHorizontally) {
                            matrix.postScale(-1f, 1f, dx, dy)
                        }

                        if (rotation > 0) {
                            matrix.postRotate(rotation.toFloat(), dx, dy)
                        }

                        val rotatedBounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                        matrix.mapRect(rotatedBounds)

                        // Rotating 90 or 270 degrees about the center moves a non-square bitmap's
                        // bounds off the origin. Translating by the mapped left and top puts the
                        // result back at (0,0) in the new bitmap, whose width and height are
                        // swapped for those angles.
                        if (rotatedBounds.left != 0f || rotatedBounds.top != 0f) {
                            matrix.postTranslate(-rotatedBounds.left, -rotatedBounds.top)
                        }

                        val rotatedBitmap =
                            if (rotation == 90 || rotation == 270) {
                                Bitmap.createBitmap(bitmap.height, bitmap.width, bitmap.config ?: Bitmap.Config.ARGB_8888)
                            } else {
                                Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config ?: Bitmap.Config.ARGB_8888)
                            }

                        Canvas(rotatedBitmap).drawBitmap(bitmap, matrix, SharedPaint.paint)
                        // Once the pixels are copied, the decoded bitmap is recycled, so only the
                        // rotated copy is kept.
                        bitmap.recycle()
                        bitmap = rotatedBitmap
                    }

                    val drawable = Images.fromDrawable(BitmapDrawable(context.resources, bitmap))
                    // The flag is true when the bitmap was subsampled or density-scaled, which
                    // means it is not at the source's full resolution.
                    DrawableResult(
                        drawable,
                        options.inSampleSize > 1 || options.inScaled,
                    )
                } else {
                    error(
                        "BitmapFactory returned a null bitmap. Often this means BitmapFactory " +
                            "could not decode the image data read from the image source (e.g. network, disk, or " +
                            "memory) as it's not encoded as a valid image format.",
                    )
                }
            }

            6.toByte() -> {
                (payload as ItemActions).action.invoke()
                Unit
            }
            7.toByte() -> {
                val e = payload as AudioSource
                // A stream failure is reported to the native engine only while the source is still
                // open.
                if (!e.closed) NativeAudioEngine.streamFail(e.handle, e.streamId)
                Unit
            }

            8.toByte() -> {
                (payload as ChatViewModel).refresh()
                Unit
            }
            9.toByte() -> {
                val h = payload as CompletionHolder
                val indexer = h.callback
                indexer?.invoke()
                // Returns true whether or not a callback was set.
                true
            }

            10.toByte() -> {
                (payload as PlaybackHost).reportFullyDrawn()
                Unit
            }
            // Wraps the single pair in a one-element list.
            11.toByte() -> listOf(payload as Pair<*, *>)
            12.toByte() -> (payload as ValueProvider2).certificates().map { it as X509Certificate }
            13.toByte() -> (payload as SqlDatabaseHolder).openDatabase(":memory:")
            14.toByte() -> {
                (payload as ClosableResource).close()
                Unit
            }
            15.toByte() -> ViewModelRef((payload as ViewModelSource))
            16.toByte() -> {
                val holder = payload as ClientHolder
                DylaApplication.startCount
                holder
            }
            17.toByte() -> {
                val values = (payload as EnumHolder).values
                // Builds the descriptor with room for every enum value and adds each name in the
                // holder's order.
                val descriptor = EnumDescriptor(values.size)
                for (value in values) {
                    descriptor.addElement(value.name, false)
                }
                descriptor
            }
            18.toByte() -> (payload as Composer2).build()
            19.toByte() -> payload as List<*>
            20.toByte() -> {
                val connection = payload as MultiplexedConnection
                // An IOException from the write becomes a connection failure with PROTOCOL_ERROR
                // as both error codes, so this branch does not throw it.
                try {
                    connection.writer.writeFrame(2, 0, false)
                } catch (e: IOException) {
                    val errorCode = StreamErrorCode.PROTOCOL_ERROR
                    connection.fail(errorCode, errorCode, e)
                }
                Unit
            }

            21.toByte() -> {
                val context = (payload as ContextHolder).context as Context
                // The cache takes 20% of the app's memory class, or 15% on low-RAM devices. If the
                // low-RAM check throws, 20% stays.
                var maxSizePercent = 0.2
                try {
                    if (context.getSystemService(ActivityManager::class.java).isLowRamDevice) {
                        maxSizePercent = 0.15
                    }
                } catch (ignored: Exception) {
                }
                require(maxSizePercent in 0.0..1.0) { "percent must be in the range [0.0, 1.0]." }
                val secondaryCache = SecondaryCache(6)
                // 256 is used when the memory class can't be read. Apps with the large-heap flag
                // use the larger memory class.
                var memoryClass = 256
                try {
                    val manager = context.getSystemService(ActivityManager::class.java)
                    memoryClass =
                        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                            manager.largeMemoryClass
                        } else {
                            manager.memoryClass
                        }
                } catch (ignored: Exception) {
                }
                // Example: a memory class of 256 at 20% gives 0.2 * 268435456 = 53687091 bytes.
                val maxSize = (maxSizePercent * (memoryClass * 1048576L)).toLong()
                val strongCache = StrongCache(0)
                strongCache.maxSize = maxSize
                strongCache.secondary = secondaryCache
                val lruMap = LruMap()
                lruMap.owner = strongCache
                // Access-ordered, so iteration starts at the least recently used entry.
                lruMap.map = LinkedHashMap(0, 0.75f, true)
                lruMap.maxSize = maxSize
                // This check runs after lruMap has already received maxSize. A non-positive size
                // fails here with an IllegalArgumentException.
                require(maxSize > 0L) { "maxSize <= 0" }
                strongCache.lru = lruMap
                BitmapMemoryCache(strongCache, secondaryCache)
            }

            // Raises the music stream by one step and shows the system volume UI.
            22.toByte() -> {
                ((payload as Context).getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                    .adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI,
                    )
                Unit
            }

            23.toByte() -> KTypeParameterBase.a(payload as KTypeParameterBase)
            24.toByte() -> {
                (payload as HistoryStore).flush()
                Unit
            }
            25.toByte() ->
                PackedPoint(
                    // 9205357640488583168 packs two NaN floats: no position.
                    (payload as AnimatableValueHolder).coordinates.value?.toRootOffset(0L) ?: 9205357640488583168L,
                )

            26.toByte() -> {
                (payload as HttpResponse2).close()
                Unit
            }
            27.toByte() -> (payload as ModelDownloadWorker).createForegroundInfo()
            // Entries are sorted by path, then by checksum, so the digest does not depend on their
            // stored order. Each entry adds one "path:checksum" line to a SHA-256 digest, which is
            // returned as lowercase hex.
            28.toByte() ->
                (payload as Pack)
                    .entries
                    .sortedWith(
                        compareBy(
                            { it.path },
                            { it.checksum },
                        ),
                    ).fold(MessageDigest.getInstance("SHA-256")) { digest, ref ->
                        digest.apply { update("${ref.path}:${ref.checksum}\n".toByteArray()) }
                    }.digest()
                    .joinToString(separator = "") { "%02x".format(it) }

            else ->
                payload.let { p ->
                    (p as ModelDownloader2).context.assets
                        .open("models/manifest.json")
                        .bufferedReader()
                        .use { it.readText().let(ModelManifest.Companion::parse) }
                }
        }
    }
}
