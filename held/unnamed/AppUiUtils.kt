/*
 * Gathers many unrelated static helpers in a companion object. There are Android compatibility
 * shims for network requests, icons, bundles, canvas drawing and accessibility timeouts, and
 * integer and double arithmetic helpers. There is also a varint reader with a tagged-packet
 * splitter over ByteBuffer, retry-delay parsing, time-zone offset formatting and serializer lookup
 * for sealed hierarchies. The composable functions follow one pattern: open a restart group, fold
 * per-parameter change bits into a dirty mask, skip the body when nothing changed, read remembered
 * slots in a fixed order, and attach an updater holding the same arguments. QualitySelectionSheet
 * creates a player only while the lifecycle is at least STARTED and keys its effects on that
 * player instance, and it nests CountBadge as its quality selector. ChannelSearchContent nests
 * ChannelSearchStateUpdater as its city picker dialog.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.NinePatch
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.drawable.Icon
import android.graphics.fonts.Font
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceView
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.CursorAnchorInfo
import androidx.core.graphics.drawable.IconCompat
import androidx.versionedparcelable.ParcelImpl
import com.garmetix.app.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.math.RoundingMode
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.text.BreakIterator
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Abstract base whose instances contribute only the two open members below. Shared state and every
 * helper live in the companion object, so callers reach them without an instance.
 */
abstract class AppUiUtils {

    /**
     * Answers false for every target unless a subclass overrides it.
     */
    open fun shouldIntercept(target: InterceptTarget): Boolean = false

    /**
     * Always throws, so the Any return type is never actually produced.
     */
    open fun throwUnsupported(): Any = throw IllegalStateException("")

    companion object {
        // Used as the lower clamp bound for line indexes in addSelectionAnchors and as the DOWN
        // increment in ceilDivide.
        const val ZERO = 0

        // Mutable process-wide slots that start as null. @JvmField exposes each one as a plain
        // static field with no getter or setter.
        @JvmField
        var sharedRegistry: SharedRegistry? = null

        @JvmField
        var sharedConfig: SharedConfig? = null

        @JvmField
        var sharedHandle: SharedHandle? = null

        @JvmField
        val defaultConfig = ActionWrapper(false, -1131826196, ByteConfig(17))

        @JvmField
        val defaultAction = TaggedAction(23)

        @JvmField
        val tagOrder = intArrayOf(13, 15, 14)

        @JvmField
        val firstLambdaPair = LambdaPair(IndexedFactory(0), IndexedMapper(19), 11)

        @JvmField
        val secondLambdaPair = LambdaPair(IndexedFactory(1), IndexedMapper(20), 11)

        @JvmField
        val thirdLambdaPair = LambdaPair(IndexedFactory(2), IndexedMapper(21), 11)

        @JvmField
        val fourthLambdaPair = LambdaPair(IndexedFactory(3), IndexedMapper(22), 11)

        @JvmField
        val fifthLambdaPair = LambdaPair(IndexedFactory(4), IndexedMapper(23), 11)

        // Returns the transport ids a request asks for, using the platform getter when it exists
        // and probing ids one by one otherwise.
        @JvmStatic
        fun transportTypesOf(request: NetworkRequest): IntArray {
            // From API 31 the request reports its transports directly, so no probing is needed.
            if (Build.VERSION.SDK_INT >= 31) return request.transportTypes
            // Below API 31 each id in this fixed list is tested with hasTransport. Present ids
            // come back in list order, not sorted, and the array is empty when none match.
            val ints = intArrayOf(2, 0, 3, 6, 10, 9, 8, 4, 1, 5)
            val present = ArrayList<Int>()
            // The bound 10 must equal the length of the list above. Adding an id to the list
            // without raising the bound leaves it unprobed.
            for (index in 0 until 10) {
                val type = ints[index]
                if (request.hasTransport(type)) {
                    present.add(type)
                }
            }
            return present.toIntArray()
        }

        // True only for tiers 1 and 2. Every other value, including 0 and negatives, gives false.
        @JvmStatic
        fun isSimpleTier(tier: Int): Boolean = tier == 1 || tier == 2

        @JvmStatic
        fun isFiniteDouble(d: Double): Boolean {
            // Math.getExponent returns 1024 only for NaN and the infinities, so those give false.
            // Zero and subnormals report -1023 and pass, as do all normal values.
            if (Math.getExponent(d) <= 1023) return true
            else
                return false
        }

        // Varint: 7 payload bits per byte, high bit set while more bytes follow.
        @JvmStatic
        fun readVarInt(buffer: ByteBuffer): Int {
            // Example: bytes 0xAC 0x02. The first adds 0x2C and has its high bit set, and the
            // second adds 2 shl 7 = 256. The result is 300, returned right after the second byte.
            var result = 0
            // At most eight bytes are read. If the eighth still has its high bit set, the
            // accumulated value is returned and the buffer is left positioned after that byte.
            for (i in 0..7) {
                // ByteBuffer.get throws BufferUnderflowException when the bytes run out in
                // mid-number. readPacketList catches that to stop parsing.
                val b = buffer.get()
                result = result or ((b.toInt() and 0x7f) shl (i * 7))
                if ((b.toInt() and 0x80) == 0) {
                    return result
                }
            }
            return result
        }

        // x must be a positive power of two. Example: 8 has 28 leading zeros, so the result is 31
        // - 28 = 3. The non-power-of-two check comes before the floor formula.
        @JvmStatic
        fun log2Rounded(x: Int): Int {
            // The mode is fixed at UNNECESSARY. After the power-of-two check, control falls
            // through the when to the floor formula at its end.
            val shr = RoundingMode.UNNECESSARY
            if (x > 0) {
                when (shr) {
                    RoundingMode.UNNECESSARY -> {
                        // The argument is true only for powers of two. Subtracting 1 clears the
                        // lowest set bit, so x and (x - 1) is zero exactly when one bit is set.
                        // Example: 12 and 11 = 8, so 12 fails the check.
                        Preconditions2.checkRoundingUnnecessary((x > 0) and (((x - 1) and x) == 0))
                    }

                    RoundingMode.DOWN, RoundingMode.FLOOR -> {
                    }

                    RoundingMode.UP, RoundingMode.CEILING -> {
                        return 32 - Integer.numberOfLeadingZeros(x - 1)
                    }

                    RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                        val leadingZeros = Integer.numberOfLeadingZeros(x)
                        return 31 - leadingZeros + (((-1257966797 ushr leadingZeros) - x) ushr 31)
                    }

                    else -> throw AssertionError()
                }
                return 31 - Integer.numberOfLeadingZeros(x)
            }
            // Non-positive input is reported through failInvalidArgument, and 0 is returned if
            // that call comes back.
            Logger3.failInvalidArgument("x ($x) must be > 0")
            return 0
        }

        // The four intrinsic helpers differ only in the bound (Min or Max) and the dimension. Each
        // wraps the measurables, fixes the opposite axis through the constraints, runs the given
        // policy's measure and reads the matching side of the result.
        @JvmStatic
        fun maxIntrinsicHeight(
            policy: Composer2Like,
            scope: ReaderState,
            measurables: MeasurableItem,
            width: Int,
        ): Int {
            // The wrapper pairs the measurables with the Max bound and the Height dimension. The
            // policy's ordinary measure call then runs over that wrapper.
            val measurable = RowMeasurePolicy2(
                measurables,
                IntrinsicBound.Max,
                IntrinsicDimension.Height,
            )
            // Width is fixed to the given value. The measured result's height is the intrinsic
            // height.
            val constraints = ConstraintsHelper.constraints(0, width, 0, 0, 13)
            // The layout direction is taken from scope and passed with it, so the policy measures
            // with the same direction it would use for layout.
            return policy.measure(
                LayoutDirectionHolder(scope, scope.layoutDirection),
                measurable,
                constraints,
            ).height()
        }

        @JvmStatic
        fun maxIntrinsicWidth(policy: Composer2Like, scope: ReaderState, measurables: MeasurableItem, height: Int): Int {
            val measurable = RowMeasurePolicy2(
                measurables,
                IntrinsicBound.Max,
                IntrinsicDimension.Width,
            )
            // Height is fixed to the given value. The measured result's width is the intrinsic
            // width.
            val constraints = ConstraintsHelper.constraints(0, 0, 0, height, 7)
            return policy.measure(LayoutDirectionHolder(scope, scope.layoutDirection), measurable, constraints).width()
        }

        @JvmStatic
        fun minIntrinsicHeight(
            policy: Composer2Like,
            scope: ReaderState,
            measurables: MeasurableItem,
            width: Int,
        ): Int {
            // Uses the same constraints as maxIntrinsicHeight. Only the Min bound handed to the
            // wrapper differs.
            val measurable = RowMeasurePolicy2(
                measurables,
                IntrinsicBound.Min,
                IntrinsicDimension.Height,
            )
            val constraints = ConstraintsHelper.constraints(0, width, 0, 0, 13)
            return policy.measure(
                LayoutDirectionHolder(scope, scope.layoutDirection),
                measurable,
                constraints,
            ).height()
        }

        @JvmStatic
        fun minIntrinsicWidth(
            policy: Composer2Like,
            scope: ReaderState,
            measurables: MeasurableItem,
            height: Int,
        ): Int {
            // Mirrors maxIntrinsicWidth with the Min bound. The height is fixed the same way and
            // the width of the result is returned.
            val measurable = RowMeasurePolicy2(measurables, IntrinsicBound.Min, IntrinsicDimension.Width)
            val constraints = ConstraintsHelper.constraints(0, 0, 0, height, 7)
            return policy.measure(LayoutDirectionHolder(scope, scope.layoutDirection), measurable, constraints).width()
        }

        @JvmStatic
        fun toColorSpace(space: ColorSpace2?): ColorSpace? {
            // Only the BT.2020 HLG and PQ spaces are mapped, by equality with the named instances.
            // Any other space, and null, gives null, so callers must handle a missing platform
            // space.
            if (space == NamedColorSpaces.bt2020Hlg) {
                return ColorSpace.get(ColorSpace.Named.BT2020_HLG)
            }
            if (space == NamedColorSpaces.bt2020Pq) {
                return ColorSpace.get(ColorSpace.Named.BT2020_PQ)
            }
            return null
        }

        // Thin pass-through to Bundle.putBinder. A null binder is stored as a null entry under the
        // key.
        @JvmStatic
        fun putBinder(bundle: Bundle, key: String?, binder: IBinder?) {
            bundle.putBinder(key, binder)
        }

        @JvmStatic
        fun putSessionToken(bundle: Bundle, token: SessionTokenData?) {
            // A null token leaves the bundle unchanged.
            if (token == null) return
            val temp = Bundle()
            // The token is nested in its own Bundle under "a", and that Bundle is stored under the
            // session-token key.
            temp.putParcelable("a", ParcelImpl(token))
            // A reader must look up this exact outer key and then the inner "a" entry to get the
            // ParcelImpl back.
            bundle.putParcelable(
                "android.support.v4.media.session.SESSION_TOKEN2",
                temp,
            )
        }

        @JvmStatic
        fun parseRetryDelay(s: String?): Long {
            // now is read before parsing, so the date branch measures from the moment of the call.
            val now = System.currentTimeMillis()
            // A null header means no delay.
            if (s == null) return 0L
            s.trim().toLongOrNull()?.let {
                // Numeric form: the trimmed text is parsed as seconds and clamped to 0..86400
                // before converting to milliseconds. Example: "120" gives 120000, "-5" gives 0 and
                // "999999" gives 86400000.
                return it.coerceIn(0L, 86400L) * 1000L
            }
            // Date form: the RFC 1123 instant minus now, clamped to 0..86400000 ms. A date in the
            // past gives 0, and any parse failure is caught by runCatching and also gives 0.
            return runCatching {
                val date = ZonedDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME)
                date.toInstant().toEpochMilli()
                    .minus(now)
                    .coerceIn(0L, 86400000L)
            }.getOrDefault(0L)
        }

        @JvmStatic
        fun setOutlinePath(outline: Outline, path: PathHolder?) {
            // Anything other than a PathHolder, null included, goes to failUnsupported.
            if (path is PathHolder) {
                outline.setPath(path.internalPath)
            } else {
                Logger3.failUnsupported(
                    "Unable to obtain android.graphics.Path",
                )
            }
        }

        @JvmStatic
        fun applyBlur(node: RenderNode, spec: BlurEffectSpec?) {
            // blur is either the cached effect for the spec or null. Both values are handed to
            // setRenderEffect below.
            val blur: RenderEffect?
            if (spec != null) {
                // The effect is built once per spec and stored on it, so later calls with the same
                // spec reuse it.
                var cached = spec.renderEffect
                if (cached == null) {
                    val radiusX = spec.radiusX
                    val radiusY = spec.radiusY
                    val edgeTreatment = spec.edgeTreatment
                    // Zero radius on both axes uses emptyEffect instead of a blur.
                    cached = if (radiusX == 0.0f && radiusY == 0.0f) {
                        Effects.emptyEffect()
                    } else {
                        RenderEffect.createBlurEffect(radiusX, radiusY, Log2.toTileMode(edgeTreatment))
                    }
                    spec.renderEffect = cached
                }
                blur = cached
            } else {
                // A null spec clears any effect on the node.
                blur = null
            }
            // Runs on both paths, so each call replaces whatever effect the node held before.
            Effects.setRenderEffect(node, blur)
        }

        // Splits the buffer into tagged packets. Each packet has a tag byte, an optional one-byte
        // transaction id and an optional varint length. Without a length, the body runs to the end
        // of the buffer.
        @JvmStatic
        fun readPacketList(buffer: ByteBuffer): ArrayList<TaggedPacket> {
            // Reads through a read-only view, so the caller's buffer keeps its position and limit.
            val readOnly = buffer.asReadOnlyBuffer()
            // Example: bytes 1A 02 AA BB yield one packet with protocol 3 and the two-byte body AA
            // BB. A trailing 08 would add a packet with protocol 1, no length flag and an empty
            // body.
            val messages = ArrayList<TaggedPacket>()
            while (readOnly.hasRemaining()) {
                // start is a duplicate taken before the tag byte. Its limit is moved to the end of
                // the header once the header has been read.
                val start = readOnly.duplicate()
                var protocolId: Int
                var length: Int
                try {
                    val tagByte = readOnly.get()
                    // Tag layout: bits 3-6 are the protocol id, bit 2 flags a transaction id byte,
                    // and bit 1 flags an explicit length. Example: tag 0x1A gives protocol 3, no
                    // transaction id, and a varint length that follows.
                    protocolId = (tagByte.toInt() shr 3) and 0xF
                    val hasTransactionId = (tagByte.toInt() shr 2) and 1 != 0
                    if (hasTransactionId) readOnly.get()
                    val hasLength = (tagByte.toInt() shr 1) and 1 != 0
                    // Without the length flag the body takes every remaining byte, so such a
                    // packet is always the last one in the list.
                    length = if (hasLength) readVarInt(readOnly) else readOnly.remaining()
                } catch (e: BufferUnderflowException) {
                    // A header cut off in the tag, the transaction id byte or the varint ends
                    // parsing quietly with the packets collected so far.
                    return messages
                }
                // A declared length that runs past the limit stops the loop. Packets already
                // collected are still returned.
                if (readOnly.position() + length > readOnly.limit()) break

                // start now spans only the header bytes, from the tag through the length varint.
                start.limit(readOnly.position())
                // The body is a view over the same bytes, limited to this packet's length. No
                // bytes are copied.
                val body = readOnly.duplicate()
                body.limit(readOnly.position() + length)

                // Only the 4-bit protocol id and the body view are kept. The transaction id byte
                // was skipped and is not stored.
                messages += TaggedPacket(protocolId, body)
                // Advance past the body so the next loop reads the next tag byte.
                readOnly.position(readOnly.position() + length)
            }
            return messages
        }

        @JvmStatic
        fun toPlatformIcon(compat: IconCompat, context: Context?): Icon? {
            // Type -1 returns the wrapped platform Icon as is, and no tint is applied to it.
            val type = compat.mType
            // Every branch that does not return assigns icon, so the tint code after the when runs
            // once for all of those types.
            val icon: Icon
            when (type) {
                -1 -> {
                    return compat.mObj1 as Icon
                }

                1 -> {
                    // Types 1, 3, 4 and 5 map directly onto the matching Icon factory and cast
                    // mObj1 to the payload each factory needs. A payload of another type throws
                    // ClassCastException.
                    icon = Icon.createWithBitmap(compat.mObj1 as Bitmap)
                }

                2 -> {
                    // Within this branch the package comes from mString1 or from the resource
                    // name, as described below.
                    val resPackage: String?
                    if (type == -1) {
                        resPackage = (compat.mObj1 as Icon).resPackage
                    } else {
                        if (type != 2) {
                            ObjectFailures.failWithObject(compat, "called getResPackage() on ")
                            return null
                        }
                        // Example: with mString1 null and mObj1 "pkg:drawable/x", split gives
                        // "pkg". An empty mString1 also falls back to the split.
                        val packageOverride = compat.mString1
                        // An explicit non-empty package wins. Otherwise the package is the text
                        // before ':' in the resource name.
                        resPackage = if (packageOverride != null && !TextUtils.isEmpty(packageOverride)) {
                            compat.mString1
                        } else {
                            (compat.mObj1 as String).split(":")[0]
                        }
                    }
                    // mInt1 is passed as the resource id that belongs to the package resolved
                    // above.
                    icon = Icon.createWithResource(resPackage, compat.mInt1)
                }

                3 -> {
                    // Icon.createWithData reads mInt2 bytes starting at offset mInt1 of the array.
                    icon = Icon.createWithData(
                        compat.mObj1 as ByteArray,
                        compat.mInt1,
                        compat.mInt2,
                    )
                }

                4 -> {
                    icon = Icon.createWithContentUri(compat.mObj1 as String)
                }

                5 -> {
                    icon = Icon.createWithAdaptiveBitmap(compat.mObj1 as Bitmap)
                }

                6 -> {
                    // From API 30 the adaptive icon is created straight from the URI, so no
                    // Context or stream is needed on this path.
                    if (Build.VERSION.SDK_INT >= 30) {
                        icon = Icon2.createWithAdaptiveUri(compat.uri)
                    } else {
                        // Below API 30 the bitmap is decoded here, and that needs a Context for
                        // its ContentResolver.
                        if (context == null) {
                            Logger3.failMissingContext(
                                compat.uri,
                                "Context is required to resolve the file uri of the icon: ",
                            )
                            return null
                        }
                        val uri = compat.uri
                        val scheme = uri.scheme
                        // Only content and file URIs go through the ContentResolver. Any other
                        // scheme is opened as a plain path taken from mObj1.
                        val stream: InputStream? = if ("content" != scheme && "file" != scheme) {
                            try {
                                FileInputStream(File(compat.mObj1 as String))
                            } catch (e: FileNotFoundException) {
                                Log.w(
                                    "IconCompat",
                                    "Unable to load image from path: $uri",
                                    e,
                                )
                                null
                            }
                        } else {
                            try {
                                context.contentResolver.openInputStream(uri)
                            } catch (e: Exception) {
                                Log.w("IconCompat", "Unable to load image from URI: $uri", e)
                                null
                            }
                        }
                        // A stream that could not be opened returns null after failLoad.
                        if (stream != null) {
                            // use closes the stream after decoding, even when decoding throws.
                            icon = Icon.createWithAdaptiveBitmap(stream.use { BitmapFactory.decodeStream(it) })
                        } else {
                            Logger3.failLoad(
                                compat.uri,
                                "Cannot load adaptive icon from uri: ",
                            )
                            return null
                        }
                    }
                }

                else -> {
                    // Any type id not handled above is reported and gives null.
                    Logger3.failInvalidArgument("Unknown type")
                    return null
                }
            }

            val tintList = compat.mTintList
            if (tintList != null) {
                icon.setTintList(tintList)
            }
            val tintMode = compat.mTintMode
            // The tint mode is set only when it differs from the default.
            if (tintMode != IconCompat.DEFAULT_TINT_MODE) {
                icon.setTintMode(tintMode)
            }
            return icon
        }

        @JvmStatic
        fun formatZoneOffset(location: CityLocation): String {
            // sign stays empty for negative offsets, because the hours value already carries the
            // minus sign.
            var sign = ""
            // An unknown or malformed zone id returns an empty string instead of throwing.
            val zone = try {
                ZoneId.of(location.timeZoneId)
            } catch (e: Exception) {
                return ""
            }
            // The offset is taken for the current instant, so zones with daylight saving report
            // different values at different times of year.
            val offsetSeconds = ZonedDateTime.now(zone)
                .offset
                .totalSeconds
            // An exact zero offset prints "±0" rather than "+0".
            if (offsetSeconds == 0) return "±0"

            if (offsetSeconds >= 0) sign = "+"
            // Integer division truncates toward zero and carries the minus sign. Example: -19800 s
            // gives hours -5 and minutes 30, so the result is "-5:30".
            val hours = offsetSeconds / 3600
            val minutes = Math.abs(offsetSeconds) % 3600 / 60
            // Whole-hour offsets omit minutes, for example "+2".
            if (minutes == 0) return "$sign$hours"
            // Example: +19800 s gives hours 5 and minutes 30, so the result is "+5:30". +20700 s
            // gives "+5:45".
            val minuteLabel = "%02d".format(minutes)

            return buildString {
                append(sign)
                append(hours)
                append(":")
                append(minuteLabel)
            }
        }

        // Builds the "Profile" settings section. Its card receives the remembered flags, and a
        // name dialog and a city picker dialog are added only while their flags are true. UI flags
        // are held in saved state. A sync effect keyed on the cleaned name, onDevice, deviceLabel
        // and the resolved name keeps them in step with the inputs.
        @JvmStatic
        fun ChannelSearchContent(
            name: String,
            city: CityLocation,
            onDevice: Boolean,
            deviceLabel: String?,
            onNameSubmit: (String) -> Unit,
            onCitySelected: (CityLocation) -> Unit,
            u: Composer2,
            changedFlags: Int,
        ) {
            // Opens the restart group under a fixed key. endRestartGroup sits after the if/else,
            // so it closes the group on both the executed and the skipped paths.
            u.startRestartGroup(-275681291)
            val dirty = changedFlags or (if (u.changed(name)) 4 else 2) or
                (if (u.changedInstance(city)) 32 else 16) or
                (if (u.changedBoolean(onDevice)) 256 else 128) or
                (if (u.changed(deviceLabel)) 2048 else 1024) or
                (if (u.changedInstance(onNameSubmit)) 16384 else 8192) or
                (if (u.changedInstance(onCitySelected)) 131072 else 65536)
            // Each parameter owns three bits of dirty: the low bit of each pair (2, 16, 128, 1024,
            // 8192, 65536) means "unchanged" and the next bit up (4, 32, 256, 2048, 16384, 131072)
            // means "changed". The mask 0x12493 keeps bit 0 plus the "unchanged" bit of every
            // parameter. It equals 0x12492 (74898) only when all six report unchanged and bit 0 is
            // clear, and only then is the body skipped.
            if (u.shouldExecute(dirty and 1, (0x12493 and dirty) != 74898)) {
                // Theme colors and settings come from composition locals and are cast. settings
                // also feeds the sync effect's change check.
                val colors = u.consume(LocalAppColors.palette) as ThemeColors
                val settings = u.consume(SettingsKeys.localSettings) as AppSettings
                // Everything below works with cleanName. The raw name is only compared for change
                // and stored in the updater.
                val cleanName = ComposeModifiers.cleanText(name)
                val empty = ComposerKeys.EMPTY

                // Remembered slots are read back in call order. Every rememberedValue call here
                // must run in the same order on each composition, or later slots receive the wrong
                // objects.
                var dialogFactory = u.rememberedValue()
                if (dialogFactory === empty) {
                    dialogFactory = StateFactory(15)
                    u.updateRememberedValue(dialogFactory)
                }
                val showProfileDialog = SaveableHelpers.rememberSaved(
                    arrayOfNulls<Any>(0),
                    dialogFactory as StateFactory,
                    u,
                ) as MutableValue

                var draftFactory = u.rememberedValue()
                if (draftFactory === empty) {
                    draftFactory = StateFactory(19)
                    u.updateRememberedValue(draftFactory)
                }
                val nameDraft = SaveableHelpers.rememberSaved(
                    arrayOfNulls<Any>(0),
                    draftFactory as StateFactory,
                    u,
                ) as MutableValue

                var resolvedFactory = u.rememberedValue()
                if (resolvedFactory === empty) {
                    resolvedFactory = StateFactory(20)
                    u.updateRememberedValue(resolvedFactory)
                }
                val resolvedName = SaveableHelpers.rememberSaved(
                    arrayOfNulls<Any>(0),
                    resolvedFactory as StateFactory,
                    u,
                ) as MutableValue

                var editFactory = u.rememberedValue()
                if (editFactory === empty) {
                    editFactory = StateFactory(21)
                    u.updateRememberedValue(editFactory)
                }
                val editState = SaveableHelpers.rememberSaved(
                    arrayOfNulls<Any>(0),
                    editFactory as StateFactory,
                    u,
                ) as MutableValue

                var savedFactory = u.rememberedValue()
                if (savedFactory === empty) {
                    savedFactory = StateFactory(22)
                    u.updateRememberedValue(savedFactory)
                }
                val savedState = SaveableHelpers.rememberSaved(
                    arrayOfNulls<Any>(0),
                    savedFactory as StateFactory,
                    u,
                ) as MutableValue

                var labelFactory = u.rememberedValue()
                if (labelFactory === empty) {
                    labelFactory = StateFactory(16)
                    u.updateRememberedValue(labelFactory)
                }
                val showDeviceLabel = SaveableHelpers.rememberSaved(
                    arrayOfNulls<Any>(0),
                    labelFactory as StateFactory,
                    u,
                ) as MutableValue

                // Unlike the values above, this one is created with mutableValueOf, without
                // rememberSaved, and only the sync effect receives it.
                var firstLoadValue = u.rememberedValue()
                if (firstLoadValue === empty) {
                    firstLoadValue = StateUtils.mutableValueOf(true)
                    u.updateRememberedValue(firstLoadValue)
                }
                val firstLoad = firstLoadValue as MutableValue

                var pickerFactory = u.rememberedValue()
                if (pickerFactory === empty) {
                    pickerFactory = StateFactory(17)
                    u.updateRememberedValue(pickerFactory)
                }
                val showCityPicker = SaveableHelpers.rememberSaved(
                    arrayOfNulls<Any>(0),
                    pickerFactory as StateFactory,
                    u,
                ) as MutableValue

                val effectKeys = arrayOf<Any?>(cleanName, onDevice, deviceLabel, resolvedName.value as String?)
                // (dirty and 0x1c00) == 2048 means deviceLabel changed and (dirty and 0x380) ==
                // 256 means onDevice changed. Together with the changed() checks, any of these
                // rebuilds the effect so it captures current values.
                val effectChanged = ((dirty and 0x1c00) == 2048) or
                    (
                        u.changed(resolvedName) or ((dirty and 0x380) == 256) or u.changed(cleanName) or
                            u.changed(savedState) or u.changed(editState)
                        ) or
                    u.changed(showProfileDialog) or u.changed(settings)
                var syncEffect = u.rememberedValue()
                if (effectChanged || syncEffect === empty) {
                    syncEffect = ProfileSyncEffect(
                        onDevice,
                        cleanName,
                        deviceLabel,
                        settings,
                        firstLoad,
                        resolvedName,
                        savedState,
                        editState,
                        showProfileDialog,
                        null,
                    )
                    u.updateRememberedValue(syncEffect)
                }
                // The effect restarts when cleanName, onDevice, deviceLabel or the resolved name
                // changes, since those are its keys.
                ComposeHelpers.launchedEffectKeys(effectKeys, syncEffect as ProfileSyncEffect, u)

                // The section is titled "Profile" with the subtitle "On this device". The content
                // lambda receives showProfileDialog and showCityPicker together with the name
                // states and the city, the states that decide whether the two dialogs below are
                // shown.
                SettingsSections.section(
                    "Profile",
                    R.drawable.ic_fmi_profile,
                    "On this device",
                    ModifierComposables.composableLambda(
                        -1937288682,
                        ProfileCardContent(
                            nameDraft,
                            cleanName,
                            showDeviceLabel,
                            resolvedName,
                            savedState,
                            showProfileDialog,
                            onDevice,
                            showCityPicker,
                            city,
                            colors,
                        ),
                        u,
                    ),
                    u,
                    3462,
                    0,
                )

                // Both branches open a replace group with a distinct key, so showing or hiding the
                // dialog does not shift the slots that follow.
                if (showProfileDialog.value as Boolean) {
                    u.startReplaceGroup(-839600659)
                    var focusValue = u.rememberedValue()
                    if (focusValue === empty) {
                        // The focus handle is remembered inside the dialog's group and passed to
                        // the dialog text content.
                        focusValue = FocusHandle()
                        u.updateRememberedValue(focusValue)
                    }
                    val focus = focusValue as FocusHandle
                    // The draft is cleaned the same way as name, so the two compare like for like.
                    val draft = ComposeModifiers.cleanText(nameDraft.value as String)
                    // With onDevice true or a name already resolved, hasName is set and canSave is
                    // always false.
                    val hasName = onDevice || resolvedName.value as String? != null
                    // Saving needs a non-empty cleaned draft that differs from the current name. A
                    // draft equal to cleanName is not saveable.
                    val canSave = !hasName && draft.length > 0 && draft != cleanName
                    // The device label appears only when showDeviceLabel is on and this is not the
                    // device itself.
                    val label = if ((showDeviceLabel.value as Boolean) && !onDevice) deviceLabel else null
                    val shape = Shapes2.rounded(24.0f)
                    val containerColor = colors.containerColor
                    val titleColor = colors.titleColor
                    val textColor = colors.textColor
                    // The dismiss action captures hasName, so it is rebuilt whenever that flips or
                    // the dialog state object changes.
                    val dismissChanged = u.changedBoolean(hasName) or u.changed(showProfileDialog)
                    var dismiss = u.rememberedValue()
                    if (dismissChanged || dismiss === empty) {
                        dismiss = ToggleAction(showProfileDialog, hasName)
                        u.updateRememberedValue(dismiss)
                    }
                    // The confirm lambda receives canSave and onNameSubmit. The text lambda
                    // receives the same states plus focus, the label and nameDraft.
                    UiBridge.alertDialog(
                        dismiss as ToggleAction,
                        ModifierComposables.composableLambda(
                            1697452866,
                            ConfirmButtonContent(
                                showDeviceLabel,
                                resolvedName,
                                editState,
                                savedState,
                                draft,
                                cleanName,
                                onNameSubmit,
                                canSave,
                            ),
                            u,
                        ),
                        null,
                        ModifierComposables.composableLambda(
                            881405636,
                            DismissButtonContent(1, showProfileDialog, hasName),
                            u,
                        ),
                        StaticContents.profileDialogTitle,
                        ModifierComposables.composableLambda(
                            -342665209,
                            ProfileDialogText(
                                focus,
                                hasName,
                                label,
                                canSave,
                                showDeviceLabel,
                                resolvedName,
                                draft,
                                editState,
                                cleanName,
                                savedState,
                                onNameSubmit,
                                colors,
                                nameDraft,
                            ),
                            u,
                        ),
                        shape,
                        containerColor,
                        0L,
                        titleColor,
                        textColor,
                        null,
                        u,
                        1772592,
                        12820,
                    )
                    u.endGroup(false)
                } else {
                    u.startReplaceGroup(-836125683)
                    u.endGroup(false)
                }

                if (showCityPicker.value as Boolean) {
                    u.startReplaceGroup(-836090188)
                    // (dirty and 0x70000) == 131072 means onCitySelected changed. The handler is
                    // then rebuilt so it does not keep calling an older lambda.
                    val selectChanged = u.changed(showCityPicker) or ((dirty and 0x70000) == 131072)
                    var onSelect = u.rememberedValue()
                    if (selectChanged || onSelect === empty) {
                        onSelect = CitySelectedHandler(onCitySelected, showCityPicker, 3)
                        u.updateRememberedValue(onSelect)
                    }
                    // The dismiss handler captures only showCityPicker, so only a new state object
                    // rebuilds it.
                    val pickerChanged = u.changed(showCityPicker)
                    var onDismiss = u.rememberedValue()
                    if (pickerChanged || onDismiss === empty) {
                        onDismiss = DismissHandler(showCityPicker, 20)
                        u.updateRememberedValue(onDismiss)
                    }
                    // (dirty shr 3) and 0xe moves city's bits into the callee's first-parameter
                    // slot. Example: city changed sets 32, and 32 shr 3 = 4, which the callee
                    // reads as "city changed".
                    @Suppress("UNCHECKED_CAST")
                    ChannelSearchStateUpdater(
                        city,
                        onSelect as (CityLocation) -> Unit,
                        onDismiss as () -> Unit,
                        u,
                        (dirty shr 3) and 0xe,
                    )
                    u.endGroup(false)
                } else {
                    u.startReplaceGroup(-835820147)
                    u.endGroup(false)
                }
            } else {
                u.skipToGroupEnd()
            }
            // A non-null restart scope gets an updater built from the same arguments and the
            // original changedFlags, not the computed dirty mask.
            u.endRestartGroup()?.also {
                it.updateBlock = ChannelSearchContentUpdater(
                    name,
                    city,
                    onDevice,
                    deviceLabel,
                    onNameSubmit,
                    onCitySelected,
                    changedFlags,
                )
            }
        }

        @JvmStatic
        fun setFlag(state: MutableValue, value: Boolean) {
            state.value = value
        }

        // City picker dialog. It keeps the search text in saved state, filters allCities by it,
        // and passes the filtered list, the current city and both callbacks to the dialog content.
        @JvmStatic
        fun ChannelSearchStateUpdater(
            city: CityLocation,
            onCitySelected: (CityLocation) -> Unit,
            onDismiss: () -> Unit,
            u: Composer2,
            changedFlags: Int,
        ) {
            u.startRestartGroup(-402447451)
            // Caller-supplied bits win. A parameter is compared here only when the caller left its
            // bits at zero.
            var dirty: Int = if ((changedFlags and 6) == 0) {
                (if (u.changedInstance(city)) 4 else 2) or changedFlags
            } else {
                changedFlags
            }
            if ((changedFlags and 0x30) == 0) {
                dirty = dirty or (if (u.changedInstance(onCitySelected)) 32 else 16)
            }
            if ((changedFlags and 0x180) == 0) {
                dirty = dirty or (if (u.changedInstance(onDismiss)) 256 else 128)
            }
            // 0x93 keeps bit 0 and the three "unchanged" bits (2, 16, 128). The body is skipped
            // only when it equals 0x92 (146).
            if (u.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                val colors = u.consume(LocalAppColors.palette) as ThemeColors
                val empty = ComposerKeys.EMPTY
                var queryFactory = u.rememberedValue()
                if (queryFactory === empty) {
                    queryFactory = StateFactory(18)
                    u.updateRememberedValue(queryFactory)
                }
                val searchText = SaveableHelpers.rememberSaved(
                    arrayOfNulls<Any>(0),
                    queryFactory as StateFactory,
                    u,
                ) as MutableValue
                // The query string itself is the change key, so each edit that alters the text
                // recomputes the list.
                val queryChanged = u.changed(searchText.value as String)
                var filtered = u.rememberedValue()
                // The filtered list is recomputed only when the query text changes and is reused
                // otherwise.
                if (queryChanged || filtered === empty) {
                    val value = searchText.value as String
                    // Locale.ROOT keeps case folding independent of the device locale. Example: "
                    // Par " becomes "par" and matches a city whose name contains "par".
                    val needle = value.trim().lowercase(Locale.ROOT)
                    // A blank or whitespace-only query shows every city.
                    if (needle.length == 0) {
                        filtered = CityLocation.allCities
                    } else {
                        val matches = ArrayList<Any?>()
                        filtered = matches
                        // Matches keep the order of allCities. A city whose name and country code
                        // both contain the needle is still added only once.
                        for (item in CityLocation.allCities) {
                            val candidate = item as CityLocation
                            val cityName = candidate.city.lowercase(Locale.ROOT)
                            // A city matches on a name substring or, failing that, a country-code
                            // substring.
                            if (!cityName.contains(needle)) {
                                val country = candidate.countryCode.lowercase(Locale.ROOT)
                                if (!country.contains(needle)) {
                                    continue
                                }
                            }
                            matches.add(item)
                        }
                    }
                    u.updateRememberedValue(filtered)
                }
                val filteredCities = filtered as List<*>
                val shape = Shapes2.rounded(24.0f)
                val containerColor = colors.containerColor
                val titleColor = colors.titleColor
                val textColor = colors.textColor
                // onDismiss is passed both as the dialog's first argument and to the dismiss
                // button. In the last-but-one flags argument, (dirty shr 6) and 0xe moves
                // onDismiss's bits 128/256 down to 2/4.
                UiBridge.alertDialog(
                    onDismiss,
                    StaticContents.cityDialogConfirm,
                    null,
                    ModifierComposables.composableLambda(-727720465, DismissTextButton(onDismiss, 2), u),
                    StaticContents.cityDialogTitle,
                    ModifierComposables.composableLambda(
                        2117748722,
                        CityPickerContent(colors, searchText, filteredCities, city, onCitySelected),
                        u,
                    ),
                    shape,
                    containerColor,
                    0L,
                    titleColor,
                    textColor,
                    null,
                    u,
                    ((dirty shr 6) and 0xe) or 0x1b0c30,
                    12820,
                )
            } else {
                u.skipToGroupEnd()
            }
            // The restarter replays changedFlags as given, so the next run compares each parameter
            // again unless the caller fixed its bits.
            u.endRestartGroup()?.also {
                it.updateBlock = ChannelSearchStateRestarter(city, onCitySelected, onDismiss, changedFlags, 6)
            }
        }

        // Quality badge: a rounded, dimmed row holding an animated options list followed by a
        // clickable label. expanded decides whether the options are visible and how the label is
        // styled.
        @JvmStatic
        fun CountBadge(
            options: List<*>,
            selectedIndex: Int,
            expanded: Boolean,
            onToggle: () -> Unit,
            onSelect: (Int) -> Unit,
            modifier: ContentPadding,
            u: Composer2,
            changedFlags: Int,
        ) {
            u.startRestartGroup(-448639842)
            // onToggle is never compared here, so its slot (1024, 2048) comes only from
            // changedFlags. The skip test includes its 1024 bit, so the body can be skipped only
            // when the caller supplies that bit, as QualitySelectionSheet does with 3072.
            val dirty = changedFlags or (if (u.changed(options)) 4 else 2) or
                (if (u.changedInt(selectedIndex)) 32 else 16) or
                (if (u.changedBoolean(expanded)) 256 else 128) or
                (if (u.changedInstance(onSelect)) 16384 else 8192) or
                (if (u.changed(modifier)) 131072 else 65536)

            if (u.shouldExecute(dirty and 1, (0x12493 and dirty) != 74898)) {
                val clipped = ModifierComposables.clip(modifier, Shapes2.rounded(10.0f))
                val black = ColorUtil.black
                val dimmed = ColorUtil.withAlpha(black, 0.55f)
                val rectangle = PaddingHelpers.rectangleShape
                val background = Backgrounds.background(clipped, dimmed, rectangle)
                val centerVertically = LayoutConstants.centerVertically
                val rowPolicy = RowPolicies.rowMeasurePolicy(Arrangements2.start, centerVertically, u, 48)
                val keyHash = u.compoundKeyHash.hashCode()
                val localMap = u.currentLocalMap()
                val materialized = ModifierComposables.materialize(u, background)
                // The layout node is created on first insertion and reused afterwards. The setters
                // then push the measure policy, locals, key hash and modifier onto it, and
                // endGroup(true) below closes this node group.
                u.startReusableNode()
                if (u.inserting) {
                    u.createNode(NodeFactories.layoutNode)
                } else {
                    u.useNode()
                }
                Updaters.set(u, rowPolicy, LayoutConstants.setMeasurePolicy)
                Updaters.set(u, localMap, LayoutConstants.setLocalMap)
                Updaters.set(u, keyHash, LayoutConstants.setCompositeKeyHash)
                Updaters.applyKeyHash(u)
                Updaters.set(u, materialized, LayoutConstants.setModifier)

                val fadeIn = Transitions.fadeIn(null, 3)
                val expandFrom = LayoutConstants.end
                // Spring with zero damping ratio and stiffness 400. The same spec is used for
                // expand and shrink, so both sides animate alike.
                val expandSpring = AnimationSpecs.spring(0.0f, 400.0f, IntSizeValue(4294967297L), 1)
                val expandFromZero = SizeLambdas.expandFromZero
                // The options enter with a fade plus a horizontal expansion aligned to centerEnd,
                // and leave with a fade plus a shrink toward the same side.
                val enter = fadeIn.plus(
                    Transitions.expandHorizontally(
                        expandSpring,
                        if (expandFrom == LayoutConstants.start) {
                            LayoutConstants.centerStart
                        } else if (expandFrom == expandFrom) {
                            LayoutConstants.centerEnd
                        } else {
                            LayoutConstants.center
                        },
                        SizeTransformWrapper(expandFromZero, 0),
                    ),
                )
                val fadeOut = Transitions.fadeOut(null, 3)
                val shrinkTowards = LayoutConstants.end
                val shrinkSpring = AnimationSpecs.spring(0.0f, 400.0f, IntSizeValue(4294967297L), 1)
                val shrinkToZero = SizeLambdas.shrinkToZero
                // In the final flags argument, (dirty shr 3) and 0x70 shifts expanded's bits
                // 128/256 down to 16/32.
                Preconditions2.animatedVisibility(
                    expanded,
                    null,
                    enter,
                    fadeOut.plus(
                        Transitions.shrinkHorizontally(
                            shrinkSpring,
                            if (shrinkTowards == LayoutConstants.start) {
                                LayoutConstants.centerStart
                            } else if (shrinkTowards == shrinkTowards) {
                                LayoutConstants.centerEnd
                            } else {
                                LayoutConstants.center
                            },
                            SizeTransformWrapper(shrinkToZero, 2),
                        ),
                    ),
                    null,
                    ModifierComposables.composableLambda(
                        1461549026,
                        QualityOptionsContent(options, selectedIndex, onSelect),
                        u,
                    ),
                    u,
                    0x186c06 or ((dirty shr 3) and 0x70),
                )

                // The label is the selectedIndex value with a "p" suffix, for example 720 gives
                // "720p".
                val label = "${selectedIndex}p"
                // Expanded shows dark text on a near-white chip. Collapsed shows white text on a
                // transparent chip.
                val textColor = if (expanded) ColorUtil.withAlpha(black, 0.88f) else ColorUtil.white
                val fontSize = StateUtils.spOf(11)
                val weight = TextWeight.bold
                // The clickable sits on the label alone, so taps there call onToggle. The options
                // content receives onSelect separately.
                TextComposables.text(
                    label,
                    PaddingHelpers.paddingHv(
                        Clickables.clickable(
                            Backgrounds.background(
                                ModifierComposables.clip(ModifierRoot.empty, Shapes2.rounded(10.0f)),
                                if (expanded) ColorUtil.withAlpha(ColorUtil.white, 0.92f) else ColorUtil.transparent,
                                rectangle,
                            ),
                            false,
                            null,
                            null,
                            onToggle,
                            15,
                        ),
                        8.0f,
                        5.0f,
                    ),
                    textColor,
                    fontSize,
                    weight,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    u,
                    1597440,
                    0,
                    262056,
                )
                // Closes the node group opened by startReusableNode, after both children have been
                // emitted.
                u.endGroup(true)
            } else {
                u.skipToGroupEnd()
            }
            u.endRestartGroup()?.also {
                it.updateBlock = CountBadgeUpdater(options, selectedIndex, expanded, onToggle, onSelect, modifier, changedFlags)
            }
        }

        // Video box. While the lifecycle is at least STARTED it builds a muted player with custom
        // HTTP timeouts and buffer sizes, hosts it on a remembered SurfaceView, and runs
        // VideoLoadEffect and ProgressEffect against it. Below STARTED the player is null. On top
        // it draws a fading thumbnail, a loading or failure message, and, when allowed, the
        // CountBadge selector.
        @JvmStatic
        fun QualitySelectionSheet(
            controls: VideoControls,
            active: Boolean,
            showQualityPicker: Boolean,
            modifier: ContentPadding,
            u: Composer2,
            changedFlags: Int,
        ) {
            u.startRestartGroup(-692691290)
            val dirty = changedFlags or (if (u.changedInstance(controls)) 4 else 2) or
                (if (u.changedBoolean(active)) 32 else 16) or
                (if (u.changedBoolean(showQualityPicker)) 256 else 128)
            // 0x493 keeps bit 0 and the "unchanged" bits of controls, active and
            // showQualityPicker. The body is skipped when it equals 0x492 (1170).
            if (u.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                val context = u.consume(AndroidLocals.context) as Context
                // The lifecycle comes from the owner in composition locals. Its instance is the
                // key of the observer effect below.
                val lifecycle = (u.consume(LocalLifecycle.owner) as LifecycleOwner2).lifecycle()
                val empty = ComposerKeys.EMPTY
                var startedValue = u.rememberedValue()
                if (startedValue === empty) {
                    // The starting value comes from the lifecycle's state at the first
                    // composition. The callback below is keyed on the lifecycle.
                    startedValue = StateUtils.mutableValueOf(lifecycle.currentState.compareTo(LifecycleState2.STARTED) >= 0)
                    u.updateRememberedValue(startedValue)
                }
                val started: StateValue = startedValue as MutableValue
                val lifecycleChanged = u.changedInstance(lifecycle)
                var lifecycleCallback = u.rememberedValue()
                if (lifecycleChanged || lifecycleCallback === empty) {
                    // The observer receives the lifecycle and the started state it updates. It is
                    // rebuilt only for a new lifecycle instance.
                    lifecycleCallback = TaggedPairCallback(lifecycle, started, 4)
                    u.updateRememberedValue(lifecycleCallback)
                }
                ComposeHelpers.disposableEffect(lifecycle, lifecycleCallback as TaggedPairCallback, u)

                val videoId = controls.videoId
                val defaultIndex = controls.defaultQualityIndex
                // The effects below receive these wrappers instead of the raw callbacks and active
                // flag. The wrappers also appear in the change checks of the load and progress
                // effects.
                val latestProgress = StateUtils.rememberLatest(controls.progressCallback, u)
                val latestLoad = StateUtils.rememberLatest(controls.loadCallback, u)
                val latestActive = StateUtils.rememberLatest(active, u)

                var aspectValue = u.rememberedValue()
                if (aspectValue === empty) {
                    // Default aspect ratio is 16:9 until the player reports one.
                    aspectValue = AspectRatioHolder(1.7777778f)
                    u.updateRememberedValue(aspectValue)
                }
                val aspect = aspectValue as AspectRatioHolder

                // ready and failed drive the thumbnail and the message overlay, and qualities and
                // selectedQuality drive the badge. All start as false, empty or null.
                var readyValue = u.rememberedValue()
                if (readyValue === empty) {
                    readyValue = StateUtils.mutableValueOf(false)
                    u.updateRememberedValue(readyValue)
                }
                val ready = readyValue as MutableValue

                var failedValue = u.rememberedValue()
                if (failedValue === empty) {
                    failedValue = StateUtils.mutableValueOf(false)
                    u.updateRememberedValue(failedValue)
                }
                val failed = failedValue as MutableValue

                var qualitiesValue = u.rememberedValue()
                if (qualitiesValue === empty) {
                    qualitiesValue = StateUtils.mutableValueOf(emptyList<Any?>())
                    u.updateRememberedValue(qualitiesValue)
                }
                val qualities = qualitiesValue as MutableValue

                var selectedValue = u.rememberedValue()
                if (selectedValue === empty) {
                    selectedValue = StateUtils.mutableValueOf(null)
                    u.updateRememberedValue(selectedValue)
                }
                val selectedQuality = selectedValue as MutableValue

                var loadedValue = u.rememberedValue()
                if (loadedValue === empty) {
                    loadedValue = StateUtils.mutableValueOf(null)
                    u.updateRememberedValue(loadedValue)
                }
                val loadedMedia = loadedValue as MutableValue

                val latestVideoId = StateUtils.rememberLatest(videoId, u)

                var expandedValue = u.rememberedValue()
                if (expandedValue === empty) {
                    expandedValue = StateUtils.mutableValueOf(false)
                    u.updateRememberedValue(expandedValue)
                }
                // The badge starts collapsed, and ToggleStateAction flips this state.
                val pickerExpanded = expandedValue as MutableValue

                var pollValue = u.rememberedValue()
                if (pollValue === empty) {
                    // Held in one-element arrays, so effects can change the poll interval and
                    // retry count without triggering recomposition.
                    pollValue = longArrayOf(350L)
                    u.updateRememberedValue(pollValue)
                }
                val pollInterval = pollValue as LongArray

                var retryValue = u.rememberedValue()
                if (retryValue === empty) {
                    retryValue = intArrayOf(0)
                    u.updateRememberedValue(retryValue)
                }
                val retryCount = retryValue as IntArray

                // The check compares the boolean value, so a flip of started in either direction
                // rebuilds this slot: a new player when true, null when false.
                val startedChanged = u.changedBoolean(started.value as Boolean)
                var playerValue = u.rememberedValue()
                // A player exists only while started is true. Falling below STARTED swaps in null,
                // and every effect keyed on player re-runs.
                if (startedChanged || playerValue === empty) {
                    if (!(started.value as Boolean)) {
                        playerValue = null
                    } else {
                        val httpConfig = HttpSourceConfig()
                        // Connect timeout 10 s and read timeout 15 s, in milliseconds.
                        httpConfig.connectTimeoutMs = 10000
                        httpConfig.readTimeoutMs = 15000
                        val dataSourceFactory = DataSourceFactoryWrapper(4, httpConfig)
                        val renderers = RenderersSetup(context)
                        renderers.decoderFallback = true
                        val builder = PlayerBuilder(context, renderers)
                        val extractors = ExtractorsFactory2()
                        val mediaSourceFactory = MediaSourceFactory2(dataSourceFactory, extractors)
                        // Each builder setter is guarded by checkState, so nothing can be set once
                        // built is true.
                        Checks.checkState(!builder.built)
                        builder.mediaSourceFactorySupplier = SupplierWrapper(2, mediaSourceFactory)
                        val targets = HashMap<Any?, Any?>()
                        targets[BufferTargets.video.key] = 144179200
                        // These checks mirror the arguments below: back buffer 15000, playback
                        // start 500, after rebuffer 1000, minimum buffer 30000, maximum 120000.
                        // Changing any value passed below means changing the matching check,
                        // because each check compares the values written here.
                        LoadControlConfig.assertAtLeast("bufferForPlaybackMs", 500, 0, "0")
                        LoadControlConfig.assertAtLeast("bufferForPlaybackAfterRebufferMs", 1000, 0, "0")
                        LoadControlConfig.assertAtLeast("minBufferMs", 30000, 500, "bufferForPlaybackMs")
                        LoadControlConfig.assertAtLeast("minBufferMs", 30000, 1000, "bufferForPlaybackAfterRebufferMs")
                        LoadControlConfig.assertAtLeast("maxBufferMs", 120000, 30000, "minBufferMs")
                        LoadControlConfig.assertAtLeast("backBufferDurationMs", 15000, 0, "0")
                        val allocator = AllocatorHolder(1)
                        val loadControl = LoadControlConfig(
                            allocator,
                            30000,
                            30000,
                            120000,
                            120000,
                            500,
                            500,
                            1000,
                            true,
                            15000,
                            true,
                            targets,
                        )
                        Checks.checkState(!builder.built)
                        builder.loadControlSupplier = SupplierWrapper(1, loadControl)
                        Checks.checkState(!builder.built)
                        builder.built = true
                        val created = PlaybackSession(builder)
                        playerValue = created
                        // The player starts muted with repeat off.
                        created.setVolume(0.0f)
                        created.setRepeatMode(0)
                        val params = created.trackSelectionParameters() as TrackSelectionParams
                        val paramsBuilder = TrackSelectionParamsBuilder(params)
                        // Track type 1 is added to the disabled set before the parameters are
                        // applied back.
                        paramsBuilder.disabledTrackTypes.add(1)
                        created.setTrackSelectionParameters(TrackSelectionParams(paramsBuilder))
                    }
                    // A new value here changes the key of every effect below that is keyed on
                    // player, so each of them is disposed or restarted.
                    u.updateRememberedValue(playerValue)
                }
                val player = playerValue as PlaybackSession?

                val releaseChanged = u.changedInstance(player)
                var release = u.rememberedValue()
                if (releaseChanged || release === empty) {
                    release = TaggedCallback(3, player)
                    u.updateRememberedValue(release)
                }
                // Keyed on the player instance, so a new or null player disposes the previous
                // effect first.
                ComposeHelpers.disposableEffect(player, release as TaggedCallback, u)

                var surfaceValue = u.rememberedValue()
                if (surfaceValue === empty) {
                    surfaceValue = SurfaceView(context)
                    u.updateRememberedValue(surfaceValue)
                }
                val surfaceView = surfaceValue as SurfaceView
                // Keyed on both the player and the surface view, so the pairing effect runs again
                // when either one changes.
                val attachChanged = u.changedInstance(player) or u.changedInstance(surfaceView)
                var attach = u.rememberedValue()
                if (attachChanged || attach === empty) {
                    attach = TaggedPairCallback(player, surfaceView, 5)
                    u.updateRememberedValue(attach)
                }
                ComposeHelpers.disposableEffectPair(player, surfaceView, attach as TaggedPairCallback, u)

                // (dirty and 0x70) == 32 means active changed. The visibility action is then
                // rebuilt with the new value.
                val visibilityChanged = u.changedInstance(surfaceView) or ((dirty and 0x70) == 32)
                var visibility = u.rememberedValue()
                if (visibilityChanged || visibility === empty) {
                    visibility = ToggleAction(3, surfaceView, active)
                    u.updateRememberedValue(visibility)
                }
                // The remembered action holds the surface view and the current active value and is
                // applied through sideEffect.
                ComposeHelpers.sideEffect(visibility as ToggleAction, u)

                var trackerValue = u.rememberedValue()
                if (trackerValue === empty) {
                    trackerValue = FrameTracker()
                    u.updateRememberedValue(trackerValue)
                }
                val tracker = trackerValue as FrameTracker
                // The listener effect receives the player together with ready, aspect and tracker,
                // the objects it can update.
                val listenerChanged = u.changedInstance(player) or u.changedInstance(tracker)
                var listener = u.rememberedValue()
                if (listenerChanged || listener === empty) {
                    listener = PlayerListenerEffect(player, ready, aspect, tracker, 10)
                    u.updateRememberedValue(listener)
                }
                ComposeHelpers.disposableEffect(player, listener as PlayerListenerEffect, u)

                // defaultIndex is a key of the load task, so a different default quality restarts
                // loading.
                val qualityKey: Int? = defaultIndex
                val loadKeysChanged = u.changedInstance(player) or u.changed(videoId) or u.changed(latestLoad)
                // Bits 1-3 of dirty hold the state of controls. 4 means it was reported changed,
                // so effects that capture controls are rebuilt. Otherwise controls is compared
                // again by instance.
                val controlsBits = dirty and 0xe
                val loadChanged = loadKeysChanged or (controlsBits == 4 || u.changedInstance(controls)) or
                    u.changed(latestProgress) or u.changed(latestActive) or
                    u.changedInstance(pollInterval) or u.changedInstance(retryCount)
                var loadEffect = u.rememberedValue()
                if (loadChanged || loadEffect === empty) {
                    loadEffect = VideoLoadEffect(
                        player,
                        videoId,
                        pollInterval,
                        retryCount,
                        failed,
                        loadedMedia,
                        ready,
                        aspect,
                        qualities,
                        selectedQuality,
                        controls,
                        latestLoad,
                        latestProgress,
                        latestActive,
                        null,
                    )
                    u.updateRememberedValue(loadEffect)
                }
                val loadBlock = loadEffect as VideoLoadEffect
                val coroutineContext = u.applyCoroutineContext
                // loadEffect may be rebuilt on other changes, but the task is replaced only when
                // the player, videoId or the default quality changes.
                val taskChanged = u.changed(player) or u.changed(videoId) or u.changed(qualityKey)
                var task = u.rememberedValue()
                // The task is recreated when the player, videoId or default quality changes.
                if (taskChanged || task === empty) {
                    task = LaunchedTask(coroutineContext, loadBlock)
                    u.updateRememberedValue(task)
                }

                // The progress effect is rebuilt on any of these changes, but launchedEffect is
                // keyed on the player alone.
                val progressChanged = u.changedInstance(player) or u.changed(latestActive) or
                    u.changedInstance(retryCount) or u.changed(latestProgress) or u.changed(latestVideoId) or
                    u.changedInstance(tracker) or u.changedInstance(pollInterval)
                var progress = u.rememberedValue()
                if (progressChanged || progress === empty) {
                    progress = ProgressEffect(
                        player,
                        retryCount,
                        tracker,
                        pollInterval,
                        latestActive,
                        latestProgress,
                        latestVideoId,
                        selectedQuality,
                        null,
                    )
                    u.updateRememberedValue(progress)
                }
                ComposeHelpers.launchedEffect(u, player, progress as ProgressEffect)

                // The box fills the width of the given modifier, and its height follows the
                // current aspect ratio, 16:9 until it is updated.
                val boxModifier = AspectModifiers.aspectRatio(SizeModifiers.fillMaxWidth(modifier, 1.0f), aspect.ratio())
                val boxPolicy = Boxes.boxPolicy(LayoutConstants.topStart, false)
                val keyHash = u.compoundKeyHash.hashCode()
                val localMap = u.currentLocalMap()
                val materialized = ModifierComposables.materialize(u, boxModifier)
                u.startReusableNode()
                if (u.inserting) {
                    u.createNode(NodeFactories.layoutNode)
                } else {
                    u.useNode()
                }
                Updaters.set(u, boxPolicy, LayoutConstants.setMeasurePolicy)
                Updaters.set(u, localMap, LayoutConstants.setLocalMap)
                Updaters.set(u, keyHash, LayoutConstants.setCompositeKeyHash)
                Updaters.applyKeyHash(u)
                Updaters.set(u, materialized, LayoutConstants.setModifier)

                val factoryChanged = u.changedInstance(surfaceView)
                var viewFactory = u.rememberedValue()
                if (factoryChanged || viewFactory === empty) {
                    viewFactory = TaggedCallback(4, surfaceView)
                    u.updateRememberedValue(viewFactory)
                }
                val fillMaxSize = SizeModifiers.fillMaxSize
                // androidView hosts the remembered SurfaceView. Its factory is rebuilt only if the
                // surface view instance changes.
                UiBridge.androidView(viewFactory as TaggedCallback, fillMaxSize, null, u, 48)

                // The thumbnail fades out once playback is ready and shows again on failure.
                val stillAlpha = FloatAnimations.animateFloat(
                    if ((ready.value as Boolean) && !(failed.value as Boolean)) 0.0f else 1.0f,
                    AnimationSpecs.tween(260, 6, null),
                    "videoStill",
                    u,
                    3120,
                    20,
                )
                // The thumbnail is composed only while its alpha is above zero, so it leaves
                // composition after fading out fully.
                if ((stillAlpha.value as Number).toFloat() > 0.0f) {
                    u.startReplaceGroup(1244186814)
                    // The thumbnail URL is built from videoId and the image is cropped to fill the
                    // box with the animated alpha applied. The image stays composed while the
                    // alpha is above zero.
                    RemoteImages.asyncImage(
                        "https://i.ytimg.com/vi/$videoId/mqdefault.jpg",
                        null,
                        AlphaModifiers.alpha(fillMaxSize, (stillAlpha.value as Number).toFloat()),
                        ImageScales.crop,
                        u,
                        1572912,
                        1976,
                    )
                    u.endGroup(false)
                } else {
                    u.startReplaceGroup(1244446594)
                    u.endGroup(false)
                }

                val isReady = ready.value as Boolean
                val boxScope = BoxScope2.INSTANCE
                val root = ModifierRoot.empty
                // Ready without failure shows no message. The empty replace group keeps the slot
                // layout the same as in the message branch.
                if (isReady && !(failed.value as Boolean)) {
                    u.startReplaceGroup(1244995170)
                    u.endGroup(false)
                } else {
                    u.startReplaceGroup(1244511477)
                    // A failed load shows "Video unavailable" even when ready is set.
                    val message = if (failed.value as Boolean) "Video unavailable" else "Loading video\u2026"
                    val messageColor = ColorUtil.withAlpha(ColorUtil.white, 0.9f)
                    val fontSize = StateUtils.spOf(12)
                    val weight = TextWeight.medium
                    TextComposables.text(
                        message,
                        PaddingHelpers.paddingHv(
                            Backgrounds.background(
                                ModifierComposables.clip(boxScope.align(root, LayoutConstants.center), Shapes2.rounded(10.0f)),
                                ColorUtil.withAlpha(ColorUtil.black, 0.5f),
                                PaddingHelpers.rectangleShape,
                            ),
                            10.0f,
                            5.0f,
                        ),
                        messageColor,
                        fontSize,
                        weight,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        u,
                        1597824,
                        0,
                        262056,
                    )
                    u.endGroup(false)
                }

                // The picker appears only when there is more than one quality to choose from.
                if (showQualityPicker && (qualities.value as List<*>).size > 1) {
                    u.startReplaceGroup(1245055651)
                    val options = qualities.value as List<*>
                    // A null selectedQuality falls back to defaultIndex, so the badge always has a
                    // value to show.
                    val selected = selectedQuality.value as Int?
                    val selectedIndex = selected ?: defaultIndex
                    val expanded = pickerExpanded.value as Boolean
                    var toggle = u.rememberedValue()
                    if (toggle === empty) {
                        toggle = ToggleStateAction(pickerExpanded, 6)
                        u.updateRememberedValue(toggle)
                    }
                    val controlsChanged = controlsBits == 4 || u.changedInstance(controls)
                    var onSelect = u.rememberedValue()
                    if (controlsChanged || onSelect === empty) {
                        // The select handler captures controls and pickerExpanded, so a changed
                        // controls rebuilds it.
                        onSelect = TaggedPairCallback(controls, pickerExpanded, 6)
                        u.updateRememberedValue(onSelect)
                    }
                    // 3072 sets both bits of onToggle's slot. The other parameters are compared
                    // inside CountBadge.
                    @Suppress("UNCHECKED_CAST")
                    CountBadge(
                        options,
                        selectedIndex,
                        expanded,
                        toggle as () -> Unit,
                        onSelect as (Int) -> Unit,
                        PaddingHelpers.paddingAll(boxScope.align(root, LayoutConstants.bottomEnd), 6.0f),
                        u,
                        3072,
                    )
                    u.endGroup(false)
                } else {
                    u.startReplaceGroup(1245515970)
                    u.endGroup(false)
                }
                // Closes the box's node group after the surface, the overlays and the badge.
                u.endGroup(true)
            } else {
                u.skipToGroupEnd()
            }
            u.endRestartGroup()?.also {
                it.updateBlock = QualitySelectionSheetUpdater(controls, active, showQualityPicker, modifier, changedFlags)
            }
        }

        // Prefix check only: "file:" must be lowercase and at the start. null gives false.
        @JvmStatic
        fun isFileUri(s: String?): Boolean = s != null && s.startsWith("file:")

        @JvmStatic
        fun addSelectionAnchors(
            builder: CursorAnchorInfo.Builder,
            layout: Layout2,
            rect: CachedValue,
        ) {
            // An empty rect adds no line bounds.
            if (rect.isEmpty()) return
            val lines = layout.lineLayout

            // end is the last line index, clamped to 0 so a layout without lines still gives a
            // valid range.
            val end = (lines.lineCount - 1).coerceAtLeast(ZERO)
            // Both line indexes are clamped into 0..end, so a rect edge above or below the text
            // maps to the first or last line. Example: with three lines end is 2, and a bottom
            // beyond the text clamps to 2.
            val firstLine = lines.getLineForVerticalPosition(rect.top).coerceIn(ZERO, end)
            val lastLine = lines.getLineForVerticalPosition(rect.bottom).coerceIn(ZERO, end)
            // Adds bounds for every line from the rect's top line to its bottom line, both
            // included.
            if (firstLine <= lastLine) {
                var line = firstLine
                while (true) {
                    CursorHelper.addLineBounds(
                        builder,
                        layout.getLineLeft(line),
                        lines.getLineTop(line),
                        layout.getLineRight(line),
                        lines.getLineBottom(line),
                    )
                    // Breaking before the increment keeps line from stepping past lastLine.
                    if (line == lastLine) break
                    line++
                }
            }
        }

        @JvmStatic
        fun applySpacing(modifier: ContentPadding, spec: AnimationSpec2): ContentPadding {
            // Clipping is applied before the delegate, so the delegate's drawing stays within the
            // bounds.
            return ModifierComposables
                .clipToBounds(modifier)
                .then(ZeroCornerDelegate(spec))
        }

        @JvmStatic
        suspend fun awaitPlayerReady(player: PlaybackSession) {
            // The coroutine resumes through the registered PlayerListener. On cancellation the
            // handler receives both the player and the listener.
            suspendCancellableCoroutine<Unit> {
                // The listener receives the continuation, and nothing else here resumes it. It is
                // added to the player before the cancellation handler is registered.
                val listener = PlayerListener(player, it)
                player.listeners.add(listener)
                it.invokeOnCancellation(
                    CancelHandler(
                        player,
                        listener,
                        20,
                    ),
                )
            }
        }

        @JvmStatic
        fun checkedAdd2(a: Int, b: Int): Int {
            // Adding as Long cannot overflow. Example: Int.MAX_VALUE + 1 gives 2147483648, which
            // differs from its Int narrowing, so the call throws.
            val sum = a.toLong() + b.toLong()
            val narrowed = sum.toInt()
            // Negative overflow fails the same way. Example: Int.MIN_VALUE + (-1) gives
            // -2147483649 as a Long, which differs from its narrowed Int.
            if (sum == narrowed.toLong()) return narrowed
            throw ArithmeticException("overflow: checkedAdd($a, $b)")
        }

        // Rounds the quotient toward positive infinity. Example: 7 / 2 gives div 3, rem 1, sign
        // +1, so the result is 4. For -7 / 2, div is -3 and sign is -1, so the result stays -3.
        @JvmStatic
        fun ceilDivide(dividend: Int, divisor: Int): Int {
            if (divisor == 0) throw ArithmeticException("/ by zero")
            val div = dividend / divisor
            // rem keeps the dividend's sign, because Int division truncates toward zero. Example:
            // -7 / 2 gives div -3 and rem -1.
            val rem = dividend - divisor * div
            if (rem == 0) return div
            // sign is +1 when dividend and divisor share a sign and -1 otherwise. The xor sets the
            // top bit exactly when the signs differ.
            val sign = (dividend xor divisor) shr 31 or 1
            // The mode is fixed at CEILING, so 1 is added only when a remainder exists and the
            // exact quotient is positive.
            val increment = when (RoundingMode.CEILING) {
                RoundingMode.UNNECESSARY -> {
                    Preconditions2.checkRoundingUnnecessary(rem == 0)
                    0
                }

                RoundingMode.DOWN -> {
                    ZERO
                }

                RoundingMode.UP -> {
                    sign
                }

                RoundingMode.CEILING -> {
                    if (sign > 0) sign else 0
                }

                RoundingMode.FLOOR -> {
                    if (sign < 0) sign else 0
                }

                RoundingMode.HALF_UP, RoundingMode.HALF_DOWN, RoundingMode.HALF_EVEN -> {
                    val absRem = Math.abs(rem)
                    val absDenom = Math.abs(divisor)
                    val diff = absRem - (absDenom - absRem)
                    if (diff > 0) sign else 0
                }

                else -> throw AssertionError()
            }
            return div + increment
        }

        // Canvas.drawGlyphs exists from API 31, so callers must check the SDK level first. It
        // draws glyphCount glyphs from glyphIdOffset, reading x,y pairs from positions starting at
        // positionOffset.
        @JvmStatic
        fun drawGlyphsCompat(
            canvas: Canvas,
            glyphIds: IntArray,
            glyphIdOffset: Int,
            positions: FloatArray,
            positionOffset: Int,
            glyphCount: Int,
            font: Font,
            paint: Paint,
        ) {
            canvas.drawGlyphs(glyphIds, glyphIdOffset, positions, positionOffset, glyphCount, font, paint)
        }

        // Both nine-patch helpers forward to Canvas.drawPatch, one with an integer Rect and one
        // with a RectF. paint may be null.
        @JvmStatic
        fun drawNinePatchRect(canvas: Canvas, patch: NinePatch, rect: Rect, paint: Paint?) {
            canvas.drawPatch(patch, rect, paint)
        }

        @JvmStatic
        fun drawNinePatchRectF(canvas: Canvas, patch: NinePatch, dst: RectF, paint: Paint?) {
            canvas.drawPatch(patch, dst, paint)
        }

        @JvmStatic
        fun intEquals(first: Int, second: Int): Boolean = first == second

        // Lookup order: the sealed class's own name table, then the module's named serializers for
        // the base class, then the base class's default deserializer provider.
        @JvmStatic
        fun getContextualSerializerByName(
            base: PolymorphicBase,
            decoder: ValueDecoder,
            name: String,
        ): SerializerStrategy {
            val info = base as SealedClassInfo
            val baseClass = info.baseClass
            // The name is looked up in the sealed class's own table by exact map key.
            val known = info.serializersByName.get(name) as SerializerStrategy?
            val serializer: SerializerStrategy?
            if (known != null) {
                serializer = known
            } else {
                val module = decoder.serializersModule()
                val named = (module.namedSerializersByBase as Map<*, *>).get(baseClass) as Map<*, *>?
                val found = named?.get(name) as SerializerStrategy?
                if (found != null) {
                    serializer = found
                } else {
                    val provider = (module.defaultDeserializerProviders as Map<*, *>).get(baseClass)
                    // A provider that is not a function is ignored, which leaves serializer null.
                    @Suppress("UNCHECKED_CAST")
                    val function = if (provider is Function1<*, *>) provider as (String) -> Any? else null
                    serializer = function?.invoke(name) as SerializerStrategy?
                }
            }
            // When all three come up empty, subtypeNotRegistered handles the unknown name.
            return serializer ?: UiBridge.subtypeNotRegistered(name, baseClass)
        }

        // Same lookup order as the name-based version, keyed on the value's runtime class: the
        // sealed class's class table, then the module's serializers for the base class, then its
        // default serializer provider.
        @JvmStatic
        fun getContextualSerializerForValue(base: PolymorphicBase, encoder: ValueEncoder, value: Any): SerializerStrategy {
            val info = base as SealedClassInfo
            val baseClass = info.baseClass
            // The map is keyed by exact runtime class, so a subclass of a registered class does
            // not match here.
            val known = info.serializersByClass.get(value::class) as SerializerStrategy?
            var serializer: SerializerStrategy?
            if (known != null) {
                serializer = known
            } else {
                val module = encoder.serializersModule
                // The module is consulted only when the value is an instance of the base class.
                // Otherwise no serializer is found.
                if (baseClass.isInstance(value)) {
                    val byClass = (module.serializersByBase as Map<*, *>).get(baseClass) as Map<*, *>?
                    val found = byClass?.get(value::class)
                    serializer = if (found is SerializerStrategy) found else null
                    if (serializer == null) {
                        val provider = (module.defaultSerializerProviders as Map<*, *>).get(baseClass)
                        @Suppress("UNCHECKED_CAST")
                        val function = if (provider is Function1<*, *>) provider as (Any) -> Any? else null
                        serializer = function?.invoke(value) as SerializerStrategy?
                    }
                } else {
                    serializer = null
                }
            }
            // The failure is reported under the class's simple name, or under the full class
            // string when simpleName is null, as it is for anonymous classes.
            if (serializer == null) {
                val valueClass = value::class
                val simpleName = valueClass.simpleName
                UiBridge.subtypeNotRegistered(simpleName ?: valueClass.toString(), baseClass)
            }
            return serializer
        }

        // Returns the same weight that combineSignFlags uses as the bold cutoff.
        @JvmStatic
        fun defaultZone(): TextWeight = TextWeight.boldThreshold

        // Bit 0: synthesize bold, bit 1: synthesize italic.
        @JvmStatic
        fun combineSignFlags(style: Int, weight: TextWeight): Int {
            // Bold means a weight at or above boldThreshold. Style 1 means italic.
            val isBold = weight.compareWeight(TextWeight.boldThreshold) >= 0
            val isItalic = style == 1

            // Example: style 1 with a weight at the threshold gives 3. Style 0 with a lighter
            // weight gives 0.
            return if (isItalic && isBold) {
                3
            } else if (isBold) {
                1
            } else if (isItalic) {
                2
            } else {
                0
            }
        }

        @JvmStatic
        fun getBinderFromBundle(key: String?, bundle: Bundle): IBinder? = bundle.getBinder(key)

        // Same scheme as transportTypesOf: the platform getter from API 31, otherwise each listed
        // capability is probed with hasCapability and present ones are returned in list order.
        @JvmStatic
        fun getCapabilitiesCompat(request: NetworkRequest): IntArray {
            if (Build.VERSION.SDK_INT >= 31) return request.capabilities
            val capabilities = intArrayOf(
                17,
                5,
                2,
                10,
                29,
                19,
                3,
                32,
                7,
                4,
                12,
                36,
                23,
                0,
                33,
                20,
                11,
                13,
                18,
                21,
                15,
                35,
                34,
                8,
                1,
                25,
                14,
                16,
                6,
                9,
            )
            val present = ArrayList<Int>()
            // The bound 30 must equal the length of the list above.
            for (index in 0 until 30) {
                val capability = capabilities[index]
                if (request.hasCapability(capability)) {
                    present.add(capability)
                }
            }
            return present.toIntArray()
        }

        // The first call's locale wins; later calls reuse the shared instance.
        @JvmStatic
        fun getCachedBreakIterator(locale: Locale): BreakIteratorCache {
            // The shared iterator keeps the text and position from its last use, so each caller
            // must set its own text before iterating.
            var cache = BreakIteratorCache.instance
            if (cache == null) {
                cache = BreakIteratorCache(0)
                cache.iterator = BreakIterator.getCharacterInstance(locale)
                BreakIteratorCache.instance = cache
            }
            return cache
        }

        // Available from API 29. The platform may return a longer timeout than originalTimeout,
        // based on the user's accessibility settings and the content flags passed.
        @JvmStatic
        fun getRecommendedTimeout(
            manager: AccessibilityManager,
            originalTimeout: Int,
            uiContentFlags: Int,
        ): Int = manager.getRecommendedTimeoutMillis(originalTimeout, uiContentFlags)

        // Returns the 53-bit significand. Example: 1.0 has mantissa 0, so the result is 1 shl 52.
        @JvmStatic
        fun toSignificandBits(d: Double): Long {
            // NaN and the infinities fail this check. Zero and subnormals pass and take the -1023
            // branch below.
            Checks.checkArgument("not a normal value", isFiniteDouble(d))
            val exponent = Math.getExponent(d)
            val longBits = java.lang.Double.doubleToRawLongBits(d)
            // The mask keeps the 52 stored mantissa bits and drops the sign and exponent, so -1.0
            // and 1.0 give the same result.
            val mantissa = longBits and 0xfffffffffffffL
            // Exponent -1023 marks zero or a subnormal. There is no implicit leading bit, and the
            // shift matches the scaling of normal values.
            return if (exponent == -1023) {
                // Example: the smallest subnormal has mantissa 1 and gives 2. Zero gives 0.
                mantissa shl 1
            } else {
                // Normal values get the implicit leading 1 at bit 52.
                mantissa or 0x10000000000000L
            }
        }
    }
}
