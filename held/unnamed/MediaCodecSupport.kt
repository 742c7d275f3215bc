/*
 * Answers fixed values for stream seeking, subtitle parsing and capabilities, and holds no state
 * of its own. createCodecAdapter gets a MediaCodec from createCodec, configures and starts it
 * inside trace sections, and wraps it with the caller's callback. The companion builds request
 * bodies from text or bytes and looks up ModeOption entries by key or by category.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Rect
import android.media.MediaCodec
import android.os.Build
import android.os.Trace
import android.view.View
import java.io.IOException
import java.nio.charset.Charset
import kotlin.text.Charsets

/**
 * Unseekable stream seeker, codec adapter factory and a subtitle parser factory that supports no
 * formats, in one class.
 */
class MediaCodecSupport() : StreamSeeker, SubtitleParsingFactory, CodecAdapterFactory, BoundsCalculator {

    /**
     * Both secondary constructors ignore their argument and build the same object as the primary
     * one.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(owner: Any?) : this()

    @Suppress("UNUSED_PARAMETER")
    constructor(variant: Int) : this()

    /**
     * Returns -1 for every input without reading from it.
     */
    override fun getDurationUs(input: StreamInput): Long = -1L

    /** Seek table without a known duration. */
    override fun createSeekMap(): SeekTable = UnseekableSeekTable(-9223372036854775807L)

    /**
     * Creates, configures and starts a codec for the given configuration. The codec is released if
     * any step fails.
     */
    @Throws(IOException::class)
    override fun createCodecAdapter(configuration: CodecConfiguration): CodecHandle {
        // Declared outside try so both catch blocks can release a codec that was created before
        // configure or start threw.
        var codec: MediaCodec? = null
        try {
            codec = createCodec(configuration)
            Trace.beginSection("configureCodec")
            val surface = configuration.outputSurface
            val codecInfo = configuration.codecInfo
            // Detached-surface mode is only used when no output surface is given.
            @SuppressLint("InlinedApi") val flags =
                if (surface != null || !codecInfo.detachedSurfaceSupported || Build.VERSION.SDK_INT < 35) 0 else MediaCodec.CONFIGURE_FLAG_DETACHED_SURFACE
            // Detached mode also needs the codec to report support and API 35 or later; every
            // other case configures with no flags.
            codec.configure(configuration.mediaFormat, surface, configuration.crypto, flags)
            Trace.endSection()

            Trace.beginSection("startCodec")
            codec.start()
            Trace.endSection()
            return CodecAdapter(codec, configuration.callback)
        } catch (e: IOException) {
            // Releases, then rethrows the same exception; if createCodec itself threw, codec is
            // still null and nothing is released.
            if (codec != null) codec.release()
            throw e
        } catch (e: RuntimeException) {
            if (codec != null) codec.release()
            throw e
        }
    }

    override fun setPosition(position: Long) {}
    override fun supportsFormat(format: TrackFormat): Boolean = false

    /**
     * Fills rect with the whole display size at origin 0,0, taken from the view's resources rather
     * than the view's own position or size.
     */
    fun getDisplayBounds(view: View, rect: Rect) {
        val displayMetrics = view.resources.displayMetrics
        rect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    /** True when at least three samples fall within the 24 hours up to [now]. */
    fun hasEnoughRecentSamples(samples: List<Number>, now: Long): Boolean {
        // Both ends are inclusive and samples later than now are excluded; with now 100000000, a
        // sample at 13600000 counts and one at 100000001 does not.
        return samples.count { now - it.toLong() in 0..86400000L } >= 3
    }

    /**
     * Always throws: no format is supported.
     *
     * @throws IllegalStateException always
     */
    override fun createSubtitleParser(format: TrackFormat): SubtitleOutput {
        throw IllegalStateException("This SubtitleParser.Factory doesn't support any formats.")
    }

    override fun getCapabilities(format: TrackFormat): Int {
        return 1
    }

    companion object {
        @JvmStatic
        fun createTextBody(content: String, contentType: ContentType?): ByteArrayBody {
            // UTF-8 is used when no content type is given or it declares no charset.
            var charset: Charset = Charsets.UTF_8
            var type = contentType
            if (type != null) {
                val typeCharset = ContentType.charsetOf(type)
                if (typeCharset == null) {
                    // No charset declared: append UTF-8 to the content type.
                    type = try {
                        // If the combined string fails to parse, the body gets no content type but
                        // is still encoded as UTF-8.
                        ContentTypeParser.parse("$type; charset=utf-8")
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } else {
                    charset = typeCharset
                }
            }
            val bytes = content.toByteArray(charset)
            Checks.checkOffsetAndCount(bytes.size.toLong(), 0L, bytes.size.toLong())
            return ByteArrayBody(type, bytes.size, bytes)
        }

        @JvmStatic
        fun createBytesBody(content: ByteArray, contentType: ContentType?): ByteArrayBody {
            val length = content.size
            Checks.checkOffsetAndCount(content.size.toLong(), 0L, length.toLong())
            return ByteArrayBody(contentType, length, content)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(configuration: CodecConfiguration): MediaCodec {
            val name = configuration.codecInfo.name
            Trace.beginSection("createCodec:$name")
            val codec = MediaCodec.createByCodecName(name)
            Trace.endSection()
            return codec
        }

        @JvmStatic
        fun findByKey(key: String?): ModeOption? = ModeOption.all.firstOrNull { it.key == key }

        @JvmStatic
        fun findByCategory(category: OptionCategory?, alternate: Boolean): ModeOption? {
            for (option in ModeOption.all) {
                // Category is compared by identity and alternate by value; the first match in
                // ModeOption.all wins.
                if (option.category === category && option.alternate == alternate) {
                    return option
                }
            }
            // Reached only when nothing matches; null is returned only if Errors.noSuchElement
            // returns normally.
            Errors.noSuchElement("Collection contains no element matching the predicate.")
            return null
        }
    }
}
