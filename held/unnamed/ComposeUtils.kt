/*
 * Gathers unrelated static helpers in one companion object. The non-UI helpers cover argument
 * checks, caption extraction from SEI bytes, TLS handshake capture, URL percent-decoding and
 * canonicalizing, and translation of Android key, motion, drag, handwriting and cursor-anchor
 * data. The rest are composable UI functions: buttons, a text field and its decoration layout, the
 * player screen, a progress row, skip zones and pill buttons. Every composable opens a restart
 * group, builds a dirty mask from per-parameter change checks, then runs or skips its body, and
 * finally stores a restart block that carries the same arguments. Remembered objects are created
 * when rememberedValue returns the empty sentinel, and are replaced only when one of their inputs
 * reports a change.
 */
package unnamed

import android.content.Context
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.media.MediaCodecInfo
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.DragEvent
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.DeleteGesture
import android.view.inputmethod.DeleteRangeGesture
import android.view.inputmethod.HandwritingGesture
import android.view.inputmethod.InsertGesture
import android.view.inputmethod.JoinOrSplitGesture
import android.view.inputmethod.PreviewableHandwritingGesture
import android.view.inputmethod.RemoveSpaceGesture
import android.view.inputmethod.SelectGesture
import android.view.inputmethod.SelectRangeGesture
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import java.io.Serializable
import java.lang.annotation.Annotation
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.function.IntConsumer
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.jvm.internal.Ref

/**
 * Abstract base whose open instance members return default annotation, mode and handler objects.
 * Subclasses such as AnnotationHolder, which withAnnotation returns, can carry state of their own.
 */
abstract class ComposeUtils {
    companion object {
        @JvmField val NO_FLAGS = 0
        /**
         * One handler instance created at class load. defaultHandler returns it to every caller
         * unless a subclass overrides that method.
         */
        @JvmField val DEFAULT_HANDLER = DefaultHandler()
        /**
         * Preallocated composable blocks. Each pairs a fixed integer key with a content object
         * built from a byte code. Because they are static fields, every use shares the same
         * instance instead of allocating one per composition.
         */
        @JvmField val builtInContent3 = ComposableBlock(false, -568720334, BuiltInContent(3.toByte()))
        @JvmField val builtInContent4 = ComposableBlock(false, -1275316940, BuiltInContent(4.toByte()))
        @JvmField val builtInContentAlt18 = ComposableBlock(false, 2053856313, BuiltInContentAlt(18.toByte()))
        @JvmField val builtInContentAlt19 = ComposableBlock(false, -446925638, BuiltInContentAlt(19.toByte()))
        @JvmField val builtInContent5 = ComposableBlock(false, 1019286693, BuiltInContent(5.toByte()))
        @JvmField val TRUE_BOX = ValueBox(java.lang.Boolean.TRUE)
        /**
         * Uppercase hex alphabet that canonicalize indexes with each nibble of a byte. For
         * example, byte 0xC3 is written as '%', 'C', '3'.
         */
        @JvmField val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

        /**
         * The check helpers return normally only when their condition holds. Otherwise they hand
         * the message to the Fail or TextTransform reporter. checkNotEmpty treats both null and ""
         * as empty, through TextUtils.isEmpty.
         */
        @JvmStatic fun checkNotNull(o: Any?) { if (o == null) TextTransform.throwNull("null reference") }
        @JvmStatic fun checkNotNull(o: Any?, s: String) { if (o == null) TextTransform.throwNull(s) }
        @JvmStatic fun checkNotEmpty(s: String?) { if (TextUtils.isEmpty(s)) Fail.illegalArgument("Given String is empty or null") }
        @JvmStatic fun checkCondition(s: String, z: Boolean) { if (!z) Fail.illegalState(s) }

        // Reads SEI messages and forwards the caption payloads to every output.
        @JvmStatic fun consumeSeiMessages(presentationTimeUs: Long, data: ByteCursor, outputs: Array<SampleSink>) {
            // Each pass handles one SEI message. The loop stops once at most one byte remains, so
            // a lone trailing byte is never treated as the start of a message.
            while (true) {
                if (data.bytesLeft() <= 1) {
                    return
                }
                // The payload type is a running sum of bytes that continues while each byte read
                // is 255. For example, bytes 255, 255, 4 give 514. Running out of bytes mid-field
                // sets -1, which the validity check treats as malformed.
                var payloadType = 0
                var typeByte = 0
                do {
                    if (data.bytesLeft() == 0) {
                        payloadType = -1
                        break
                    }
                    typeByte = data.readUnsignedByte()
                    payloadType += typeByte
                } while (typeByte == 255)
                // The payload size is coded the same way as the type: 255 then 10 gives 265. If
                // the data ends mid-field, the size is -1.
                var payloadSize = 0
                var sizeByte = 0
                do {
                    if (data.bytesLeft() == 0) {
                        payloadSize = -1
                        break
                    }
                    sizeByte = data.readUnsignedByte()
                    payloadSize += sizeByte
                } while (sizeByte == 255)
                // The end of the payload is computed before any payload byte is read. The final
                // seek therefore lands on the next message however many bytes the caption branch
                // consumes.
                var nextPosition = data.position + payloadSize
                // A message is parsed only when its size is known and fits in the remaining bytes.
                // Otherwise the cursor is moved to the limit, bytesLeft becomes 0, and the next
                // loop check returns.
                if (payloadSize != -1 && payloadSize <= data.bytesLeft()) {
                    // Only payload type 4 with at least 8 bytes is examined for captions. Every
                    // other valid message is passed over by the seek at the bottom.
                    if (payloadType == 4 && payloadSize >= 8) {
                        val countryCode = data.readUnsignedByte()
                        val providerCode = data.readUnsignedShort()
                        // The 32-bit identifier field is read only for provider code 49. Provider
                        // 47 instead has one extra byte after the type code, which is skipped so
                        // the cursor lands on the caption data in both layouts.
                        val userIdentifier = if (providerCode == 49) data.readInt() else 0
                        val userDataTypeCode = data.readUnsignedByte()
                        if (providerCode == 47) {
                            data.skipBytes(1)
                        }
                        // Captions are forwarded only for the exact combination of country code,
                        // provider code and type code tested here. Provider 49 must also carry the
                        // fixed identifier checked on the next lines. Any other combination is
                        // ignored.
                        var isCaption = countryCode == 181 && (providerCode == 49 || providerCode == 47) && userDataTypeCode == 3
                        if (providerCode == 49) {
                            isCaption = isCaption and (userIdentifier == 1195456820)
                        }
                        if (isCaption) {
                            consumeCcData(presentationTimeUs, data, outputs)
                        }
                    }
                } else {
                    // A malformed message ends parsing of the whole unit rather than resyncing,
                    // because nextPosition is replaced by the limit.
                    LayoutUtil.warn("CeaUtil", "Skipping remainder of malformed SEI NAL unit.")
                    nextPosition = data.limit
                }
                // Seeking to the precomputed end discards any payload bytes the caption branch did
                // not read.
                data.seekTo(nextPosition)
            }
        }

        /**
         * Reads the leading flags byte, then forwards one caption sample to each output. When bit
         * 0x40 of the flags is clear, only that flags byte is consumed and nothing is written.
         */
        @JvmStatic fun consumeCcData(presentationTimeUs: Long, data: ByteCursor, outputs: Array<SampleSink>) {
            val ccFlags = data.readUnsignedByte()
            // One byte after the flags is skipped before the triplets begin.
            if ((ccFlags and 0x40) != 0) {
                data.skipBytes(1)
                // The low five bits count 3-byte entries. For example, flags 0x45 give 5 × 3 = 15
                // bytes per sample.
                val sampleLength = (ccFlags and 0x1f) * 3
                val sampleStartPosition = data.position
                for (output in outputs) {
                    // The cursor is rewound to the same start for each output, so every sink reads
                    // identical bytes even though sampleData advances the cursor. The caller's
                    // later seek fixes the final position.
                    data.seekTo(sampleStartPosition)
                    output.sampleData(sampleLength, data)
                    // checkState runs once per output. It requires presentationTimeUs to differ
                    // from that fixed Long value before metadata marks the sample with flag 1 and
                    // length sampleLength.
                    Checks.checkState(presentationTimeUs != -9223372036854775807L)
                    output.sampleMetadata(presentationTimeUs, 1, sampleLength, 0, null)
                }
            }
        }

        /**
         * The test is inclusive on every edge. In a rect spanning 0..10 on both axes, the point
         * (10, 0) is inside. A NaN coordinate fails every comparison and yields false.
         */
        @JvmStatic fun containsPoint(rect: BoundsRect, x: Float, y: Float): Boolean {
            val left = rect.left
            if (x <= rect.right && left <= x) {
                val top = rect.top
                if (y <= rect.bottom && top <= y) {
                    return true
                }
            }
            return false
        }

        @JvmStatic fun wrapHandler(handler: Handler): HandlerWrapper = HandlerWrapper(handler, 0.toByte())

        /**
         * When the spec lists its own suites, the result is HttpUtil.intersect of that list with
         * the offered suites, compared by CipherSuiteInfo.orderByName. A null own list returns the
         * offered array unchanged.
         */
        @JvmStatic fun effectiveCipherSuites(spec: ConnectionSpecInfo, suites: Array<String>): Array<String> {
            val own = spec.cipherSuitesAsString
            if (own != null) {
                return HttpUtil.intersect(own, suites, CipherSuiteInfo.orderByName)
            }
            return suites
        }

        // 2 when an AVC decoder covers 720p60, 1 when it reports performance points, else 0.
        @JvmStatic fun avcPerformanceLevel(secure: Boolean): Int {
            // Builds a track format with the normalized AVC MIME type and asks CodecSelector for
            // matching decoders. Secure selects secure decoders; the second flag passed is false.
            try {
                val builder = MediaFormatBuilder()
                builder.mimeType = MimeUtil.normalize("video/avc")
                val format = TrackFormat(builder)
                // Without a resolved sample MIME type no decoder is queried, and the method falls
                // through to 0.
                if (format.sampleMimeType != null) {
                    val decoders = CodecSelector.decoderInfos(format, secure, false)
                    // Decoders are examined in the order returned. The first one whose video
                    // capabilities report a non-empty performance-point list decides the result,
                    // and later decoders are never looked at.
                    for (index in 0 until decoders.length) {
                        val decoder = decoders.get(index) as CodecEntry
                        val videoCapabilities = (decoders.get(index) as CodecEntry).capabilities.videoCapabilities
                        if (videoCapabilities != null) {
                            val supportedPerformancePoints = videoCapabilities.supportedPerformancePoints
                            // Decoders with no video capabilities, or with a null or empty
                            // performance-point list, are skipped.
                            if (supportedPerformancePoints != null && !supportedPerformancePoints.isEmpty()) {
                                val point = MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60)
                                for (pointIndex in 0 until supportedPerformancePoints.size) {
                                    if (supportedPerformancePoints.get(pointIndex).covers(point)) {
                                        return 2
                                    }
                                }
                                // Reporting performance points without any that covers 1280×720 at
                                // 60 frames per second still earns 1.
                                return 1
                            }
                        }
                    }
                }
            } catch (e: CodecQueryException) {
            }
            // Reached when no decoder reports points, when the MIME type failed to resolve, or
            // when the codec query threw CodecQueryException.
            return 0
        }

        /**
         * Prefers the second argument: it returns b when b is non-null, otherwise a, which may
         * itself be null.
         */
        @JvmStatic fun firstNonNull(a: Serializable?, b: Any?): Any? = b ?: a

        /**
         * Converts a finished SSLSession into a TlsHandshake. Each invalid field is reported
         * through Fail, and the method then returns null. A null cipher suite or null protocol
         * goes to illegalState; the null-cipher names and "NONE" go to ioError.
         */
        @JvmStatic fun handshakeOf(session: SSLSession): TlsHandshake? {
            val cipherSuite = session.cipherSuite
            if (cipherSuite != null) {
                // The two NULL_WITH_NULL_NULL names mark a session without a negotiated cipher.
                // They are rejected here, before the suite is looked up by its Java name.
                if (cipherSuite != "TLS_NULL_WITH_NULL_NULL" && cipherSuite != "SSL_NULL_WITH_NULL_NULL") {
                    val suite = CipherSuiteInfo.factory.forJavaName(cipherSuite)
                    val protocol = session.protocol
                    if (protocol != null) {
                        if ("NONE" != protocol) {
                            val tlsVersion = TlsVersionParser.parse(protocol)
                            // Peer certificates are copied into an immutable list. An unverified
                            // peer yields an empty list instead of an exception, so anonymous
                            // sessions still produce a handshake.
                            val peerCertificates: List<*> = try {
                                CertUtil.immutableList(session.peerCertificates)
                            } catch (e: SSLPeerUnverifiedException) {
                                emptyList<Any?>()
                            }
                            // Local certificates are copied eagerly. The peer list is wrapped in a
                            // CertListSupplier together with a byte code.
                            return TlsHandshake(tlsVersion, suite, CertUtil.immutableList(session.localCertificates),
                                    CertListSupplier(19.toByte(), peerCertificates))
                        }
                        Fail.ioError("tlsVersion == NONE")
                        return null
                    }
                    Fail.illegalState("tlsVersion == null")
                    return null
                }
                Fail.ioError("cipherSuite == $cipherSuite")
                return null
            }
            Fail.illegalState("cipherSuite == null")
            return null
        }

        /**
         * Lazily creates the registry on the first call and stores it in SharedRegistry.instance.
         * Later calls return that stored object. The check and the store are two separate steps
         * with no lock around them.
         */
        @JvmStatic fun sharedRegistry(): SharedRegistry {
            var instance = SharedRegistry.instance
            if (instance == null) {
                instance = SharedRegistry()
                SharedRegistry.instance = instance
            }
            return instance
        }

        @JvmStatic fun getKeyMetaId(event: KeyEvent): Long = KeyCodes.toKey(event.keyCode)
        /**
         * The cast requires nativeEvent to hold an Android MotionEvent. Any other object fails
         * with ClassCastException.
         */
        @JvmStatic fun getMotionEvent(z: PointerEventData): MotionEvent = (z.nativeEvent as MotionEvent)
        /**
         * Packs the drag position into one Long. The raw float bits of x go in the upper 32 bits
         * and those of y in the lower 32. For example, x = 1.0f (0x3F800000) and y = 0.0f give
         * 0x3F80000000000000.
         */
        @JvmStatic fun getDragPosition(zd: DragEventData): Long {
            val dragEvent = zd.dragEvent as DragEvent
            val x = dragEvent.x
            val y = dragEvent.y
            // Masking y with 0xffffffff stops a negative float's sign extension from overwriting
            // the x bits in the upper half.
            return (java.lang.Float.floatToRawIntBits(x).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(y).toLong() and 0xffffffffL)
        }
        /**
         * Maps ACTION_DOWN to 2 and ACTION_UP to 1. Every other action, such as ACTION_MULTIPLE,
         * maps to 0.
         */
        @JvmStatic fun keyActionType(event: KeyEvent): Int {
            val action = event.action
            if (action == KeyEvent.ACTION_DOWN) return 2
            if (action == KeyEvent.ACTION_UP) return 1
            return 0
        }
        @JvmStatic fun unicodeChar(event: KeyEvent): Int = event.unicodeChar

        // 1 for a horizontal navigation source, 2 for a vertical one, else 0.
        @JvmStatic fun navigationAxis(event: MotionEvent): Int {
            // The event must come from the source bit tested here. Otherwise it is reported with
            // the touch-navigation message and 0 is returned.
            if (event.isFromSource(2097152)) {
                val device = event.device
                // A missing device gives 0, because no motion ranges can be read.
                if (device != null) {
                    // Axis 0 and axis 1 are MotionEvent's X and Y axes. The null checks below
                    // decide the answer when only one range exists: only X returns 1, only Y
                    // returns 2, and neither returns 0.
                    val xRange = device.getMotionRange(0)
                    val yRange = device.getMotionRange(1)
                    if (xRange == null || yRange != null) {
                        if (yRange == null || xRange != null) {
                            if (xRange == null || yRange == null) {
                                return 0
                            }
                            val width = xRange.range
                            val height = yRange.range
                            // With both ranges, the longer axis must be at least five times the
                            // shorter, or the shorter must be zero. For example, widths 1000 and
                            // 100 give a ratio of 10 and return 1.
                            if (width > height && (height == 0.0F || width / height >= 5.0F)) {
                                return 1
                            }
                            // A near-square pad returns 0. For example, a width of 300 and a
                            // height of 200 satisfy neither ratio test. Only a height that
                            // dominates by 5× or more, or a zero width, falls through to 2.
                            if (!(height > width) || width != 0.0F && !(height / width >= 5.0F)) {
                                return 0
                            }
                        }
                        return 2
                    }
                    return 1
                }
                return 0
            }
            Fail.illegalArgument("MotionEvent must be a touch navigation source")
            return 0
        }

        /**
         * Walks the node tree below an attached node and queues every first-found focus target for
         * invalidation. The root must be attached; otherwise NodeErrors reports an illegal state.
         * Matching uses bit 0x400 of each node's kind set.
         */
        @JvmStatic fun invalidateFocusTargets(ref: FocusNodeRef) {
            if (!(ref as UiNode).node.isAttached) {
                NodeErrors.illegalState("visitChildren called on an unattached node")
            }
            // The explicit stack, initial capacity 16, keeps deep trees from recursing. It starts
            // from the root's child link, or from the root's children when that link is null.
            val stack = NodeVector(arrayOfNulls<UiNode>(16))
            val root = (ref as UiNode).node
            val child = root.child
            if (child == null) {
                NodeUtil.addChildren(stack, root)
            } else {
                stack.add(child)
            }
            while (true) {
                var size = stack.size
                if (size == 0) {
                    return
                }
                size--
                var node: UiNode? = stack.removeAt(size) as UiNode
                // A popped node whose aggregate child kind set lacks bit 0x400 cannot reach a
                // match along its child chain, so its children are pushed instead.
                if ((node!!.aggregateChildKindSet and 0x400) == 0) {
                    NodeUtil.addChildren(stack, node)
                    continue
                }
                // Follows child links until a node whose own kind set has the bit. Children of
                // nodes in this chain are never pushed, so the walk does not descend past the
                // first match.
                while (node != null) {
                    if ((node.kindSet and 0x400) != 0) {
                        var branches: NodeVector? = null
                        while (node != null) {
                            // A target is handed to its owner's focus invalidation manager.
                            // Scheduling happens only when add reports a new entry, so a target
                            // seen twice schedules once.
                            if (node is FocusTarget) {
                                val invalidator = ((NodeUtil.requireOwner(node) as HostView).getFocusOwner() as FocusController).invalidationManager
                                if (invalidator.pendingTargets.add(node)) {
                                    invalidator.scheduleInvalidation()
                                }
                            } else if ((node.kindSet and 0x400) != 0 && node is DelegatingUiNode) {
                                var delegate = node.delegate
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.kindSet and 0x400) != 0) {
                                        if (++count == 1) {
                                            node = delegate
                                        } else {
                                            if (branches == null) {
                                                branches = NodeVector(arrayOfNulls<UiNode>(16))
                                            }
                                            if (node != null) {
                                                branches.add(node)
                                                node = null
                                            }
                                            branches.add(delegate)
                                        }
                                    }
                                    delegate = delegate.child
                                }
                                // count == 1 means node already points at the only matching
                                // delegate. Skipping the pop keeps that delegate from being lost.
                                if (count == 1) {
                                    continue
                                }
                            }
                            // Otherwise the next pending delegate comes from NodeUtil.pop over
                            // branches. The scan goes on while that result is non-null.
                            node = NodeUtil.pop(branches) as UiNode?
                        }
                        break
                    }
                    node = node.child
                }
            }
        }

        @JvmStatic fun isCtrlPressed(event: KeyEvent): Boolean = event.isCtrlPressed
        @JvmStatic fun isShiftPressed(event: KeyEvent): Boolean = event.isShiftPressed
        /**
         * True when pos starts '%' followed by two hex digits inside limit. For example, "%4F"
         * with pos 0 and limit 3 passes because index 2 is below 3, while "%4" fails.
         */
        @JvmStatic fun isPercentEncoded(s: String, pos: Int, limit: Int): Boolean = pos + 2 < limit && s[pos] == '%' && HttpUtil.parseHexDigit(s[pos + 1]) != -1 && HttpUtil.parseHexDigit(s[pos + 2]) != -1
        @JvmStatic fun checkArgument(s: String, z: Boolean) { if (!z) Fail.illegalArgument(s) }
        /**
         * Only the Oklab entry of the registry is mapped to a platform ColorSpace. Every other
         * reference returns null.
         */
        @JvmStatic fun toColorSpace(gq: ColorSpaceRef): ColorSpace? {
            return when (gq) {
                ColorSpaceRegistry.oklab -> ColorSpace.get(ColorSpace.Named.OK_LAB)
                else -> null
            }
        }

        // Bits of mask: 1 = start at 0, 2 = end at length, 4 = keep '+' as is.
        @JvmStatic fun percentDecode(s: String, pos: Int, limit: Int, mask: Int): String {
            // Mask bits 1 and 2 override pos and limit with 0 and the string length. Callers can
            // decode a whole string without computing its bounds.
            var start = pos
            var end = limit
            if ((mask and 1) != 0) {
                start = 0
            }
            if ((mask and 2) != 0) {
                end = s.length
            }
            // Bit 4 clear means '+' decodes to a space, as in form data.
            val plusIsSpace = (mask and 4) == 0
            var index = start
            // Fast path: when no '%' is found, and no '+' that needs decoding, the range is
            // returned as a substring with no allocation.
            while (index < end) {
                val c = s[index]
                if (c != '%' && (c != '+' || !plusIsSpace)) {
                    index++
                    continue
                }
                // From the first special character on, output goes to a byte queue. The prefix
                // before it is copied as UTF-8.
                val out = ByteQueue()
                out.writeUtf8Range(s, start, index)
                while (index < end) {
                    val codePoint = s.codePointAt(index)
                    // A '%' followed by two hex digits before end becomes one raw byte. For
                    // example, "a%20b" yields 'a', 0x20, 'b', which decodes to "a b". "%C3%A9"
                    // yields two bytes that readUtf8 turns into 'é'.
                    if (codePoint == 37 && index + 2 < end) {
                        val high = HttpUtil.parseHexDigit(s[index + 1])
                        val low = HttpUtil.parseHexDigit(s[index + 2])
                        if (high != -1 && low != -1) {
                            // high shl 4 plus low rebuilds the byte. For example, '2' and '0' give
                            // 2 × 16 + 0 = 32.
                            out.writeByte((high shl 4) + low)
                            index = Character.charCount(codePoint) + index + 2
                            continue
                        }
                    } else if (codePoint == 43 && plusIsSpace) {
                        out.writeByte(32)
                        index++
                        continue
                    }
                    // A '%' without two valid hex digits, such as "%zz" or a trailing "%4", is
                    // written as a literal code point and not dropped.
                    out.writeCodePoint(codePoint)
                    index += Character.charCount(codePoint)
                }
                return out.readUtf8()
            }
            // Reached only when the scan found nothing to decode.
            return s.substring(start, end)
        }

        /**
         * Full-size themed box whose content shows label and value. The dirty mask uses slot
         * values 2/4 for label, 16/32 for value and 128/256 for enabled, where the higher value of
         * each pair means changed.
         */
        @JvmStatic fun detailRow(changed: Int, composer: AppComposer, label: String?, value: String?, enabled: Boolean) {
            composer.startRestartGroup(986122662)
            val dirty = (if (composer.changed(label)) 4 else 2) or changed or (if (composer.changed(value)) 32 else 16) or
                    (if (composer.changedBool(enabled)) 256 else 128)
            // With label changed and the other two unchanged, dirty is 4 | 16 | 128 = 148. 148 and
            // 0x93 is 144, not 146, so the body runs. All unchanged gives 146, and the else branch
            // skips.
            if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                val theme = composer.consume(ThemeLocals.playerTheme) as PlayerTheme
                val context = composer.consume(AndroidLocals.context) as Context
                // The content lambda is remembered under a fixed key, so the box gets the same
                // lambda object while its captured values are unchanged.
                Layouts.box(Modifiers.background(Sizing.fillMaxSize, theme.background, LayoutUtil.rectShape), UiConstants.center,
                        ComposeHelpers.rememberLambda(954394768, DetailRowContent(value, context, enabled, label, theme), composer),
                        composer, 3120, 4)
            } else {
                composer.skipToGroupEnd()
            }
            // endRestartGroup returns a scope only when this call read state that can invalidate
            // it. The stored block reruns detailRow with the original changed flags.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = DetailRowRestart(label, value, enabled, changed)
            }
        }

        // Result codes: 1 applied, 2 unsupported gesture, 3 no usable text layout; fallbacks report their own code.
        @JvmStatic fun performHandwritingGesture(state: TextFieldSession?, manager: SelectionController?, gesture: HandwritingGesture,
                config: TouchConfig?, executor: Executor?, consumer: IntConsumer?, sink: EditSink) {
            // Starts at 3 so that a null state, a null text or a stale layout all report "no
            // usable text layout" without further work.
            var result = 3
            if (state != null) {
                val text = state.untransformedText
                if (text != null) {
                    val proxy = state.layoutResult()
                    val input = proxy?.result?.input
                    val layoutText: StyledText? = if (proxy != null && input != null) input.text else null
                    // The gesture is applied only when the layout was computed from the current
                    // untransformed text. Otherwise the geometry no longer matches the offsets.
                    if (text == layoutText) {
                        if (gesture is SelectGesture) {
                            // Granularity 1 is the platform's word granularity and is passed as 1.
                            // Character or any other granularity passes 0.
                            val range = HandwritingOps.rangeForArea(state, Checks.toBoundsRect(gesture.selectionArea),
                                    if (gesture.granularity != 1) 0 else 1)
                            if (RangeValue.isCollapsed(range)) {
                                result = GestureOps.fallback(gesture, sink)
                            } else {
                                // Ranges are packed Longs: the start is in the upper 32 bits and
                                // the end in the lower 32. For example, 3..7 is (3 shl 32) or 7,
                                // and unpacking gives SelectCommand(3, 7).
                                sink.invoke(SelectCommand((range shr 32).toInt(), (range and 0xffffffffL).toInt()))
                                manager?.enterSelectionMode(true)
                                result = 1
                            }
                        } else if (gesture is DeleteGesture) {
                            // The word flag is kept so that performDelete can adjust whitespace
                            // around whole words.
                            val wordGranularity = if (gesture.granularity != 1) 0 else 1
                            val range = HandwritingOps.rangeForArea(state, Checks.toBoundsRect(gesture.deletionArea), wordGranularity)
                            if (RangeValue.isCollapsed(range)) {
                                result = GestureOps.fallback(gesture, sink)
                            } else {
                                // A collapsed range means the area hit no text, so the gesture's
                                // fallback text path is used and its code becomes the result.
                                GestureOps.performDelete(range, text, wordGranularity == 1, sink)
                                result = 1
                            }
                        } else if (gesture is SelectRangeGesture) {
                            val range = HandwritingOps.rangeBetween(state, Checks.toBoundsRect(gesture.selectionStartArea),
                                    Checks.toBoundsRect(gesture.selectionEndArea), if (gesture.granularity != 1) 0 else 1)
                            if (RangeValue.isCollapsed(range)) {
                                result = GestureOps.fallback(gesture, sink)
                            } else {
                                sink.invoke(SelectCommand((range shr 32).toInt(), (range and 0xffffffffL).toInt()))
                                manager?.enterSelectionMode(true)
                                result = 1
                            }
                        } else if (gesture !is DeleteRangeGesture) {
                            // Gestures not handled by any branch below keep result 2. Recognised
                            // kinds overwrite it.
                            result = 2
                            if (gesture is JoinOrSplitGesture) {
                                // Join/split and insert need the touch configuration to map a
                                // point to an offset. Without it they fall back.
                                if (config == null) {
                                    result = GestureOps.fallback(gesture, sink)
                                } else {
                                    // offsetAt returns -1 when the point misses the text, and that
                                    // also triggers the fallback.
                                    var offset = HandwritingOps.offsetAt(state, HandwritingOps.toOffset(gesture.joinOrSplitPoint), config)
                                    if (offset != -1) {
                                        val current = state.layoutResult()
                                        // Offsets on a bidi direction boundary are ambiguous, so
                                        // only a missing layout or a non-boundary offset proceeds.
                                        if (current == null || !HandwritingOps.isDirectionBoundary(current.result, offset)) {
                                            var start = offset
                                            // Widens the offset over the whitespace on both sides
                                            // of it. For "ab cd" with offset 2, start stays 2 and
                                            // offset moves to 3, giving range 2..3.
                                            while (start > 0) {
                                                val codePointBefore = Character.codePointBefore(text, start)
                                                if (!HandwritingOps.isWhitespace(codePointBefore)) {
                                                    break
                                                }
                                                start -= Character.charCount(codePointBefore)
                                            }
                                            while (offset < text.text.length) {
                                                val codePointAt = Character.codePointAt(text, offset)
                                                if (!HandwritingOps.isWhitespace(codePointAt)) {
                                                    break
                                                }
                                                offset += Character.charCount(codePointAt)
                                            }
                                            // A non-empty whitespace range is deleted, which joins
                                            // the words: "ab cd" becomes "abcd". A collapsed range
                                            // means the point lies inside a word, so a single
                                            // space is inserted there, which splits it: offset 1
                                            // in "abcd" gives "a bcd".
                                            val range = NodeUpdater.packRange(start, offset)
                                            if (RangeValue.isCollapsed(range)) {
                                                val position = (range shr 32).toInt()
                                                // Selecting a collapsed range first places the
                                                // cursor, and the commit then inserts at it. Both
                                                // are sent as one batch so they apply together.
                                                val ops = arrayOf<EditOp>(SelectCommand(position, position), CommitCommand(" ", 1))
                                                sink.invoke(BatchCommand(ops))
                                                result = 1
                                            } else {
                                                GestureOps.performDelete(range, text, false, sink)
                                                result = 1
                                            }
                                        } else {
                                            result = GestureOps.fallback(gesture, sink)
                                        }
                                    } else {
                                        result = GestureOps.fallback(gesture, sink)
                                    }
                                }
                            } else if (gesture is InsertGesture) {
                                if (config == null) {
                                    result = GestureOps.fallback(gesture, sink)
                                } else {
                                    val offset = HandwritingOps.offsetAt(state, HandwritingOps.toOffset(gesture.insertionPoint), config)
                                    if (offset != -1) {
                                        val current = state.layoutResult()
                                        if (current == null || !HandwritingOps.isDirectionBoundary(current.result, offset)) {
                                            // Insertion uses the same two-step batch: a collapsed
                                            // selection at the offset, then a commit of the
                                            // gesture's text.
                                            val textToInsert = gesture.textToInsert
                                            val ops = arrayOf<EditOp>(SelectCommand(offset, offset), CommitCommand(textToInsert, 1))
                                            sink.invoke(BatchCommand(ops))
                                            result = 1
                                        } else {
                                            result = GestureOps.fallback(gesture, sink)
                                        }
                                    } else {
                                        result = GestureOps.fallback(gesture, sink)
                                    }
                                }
                            } else if (gesture is RemoveSpaceGesture) {
                                // Remove-space needs both the layout and its coordinates. Missing
                                // either gives an empty range and therefore the fallback.
                                val layout = state.layoutResult()?.result
                                val startPoint = HandwritingOps.toOffset(gesture.startPoint)
                                val endPoint = HandwritingOps.toOffset(gesture.endPoint)
                                val coordinates = state.coordinates()
                                val range: Long = if (layout != null && coordinates != null) {
                                    val paragraphs = layout.paragraphs
                                    val localStart = coordinates.toLocal(startPoint)
                                    val localEnd = coordinates.toLocal(endPoint)
                                    val startLine = HandwritingOps.lineAt(paragraphs, localStart, config)
                                    val endLine = HandwritingOps.lineAt(paragraphs, localEnd, config)
                                    // Only the line under the start or end point counts. When both
                                    // points hit lines, the smaller index wins, and when neither
                                    // does the range is empty.
                                    if (startLine == -1 && endLine == -1) {
                                        RangeValue.empty
                                    } else {
                                        val line = if (startLine == -1) endLine else if (endLine != -1) Math.min(startLine, endLine) else startLine
                                        val top = paragraphs.lineTop(line)
                                        // A rect 0.2 high centred on the line's vertical middle,
                                        // spanning the two x positions, selects just the
                                        // characters on that one line.
                                        val centerY = (paragraphs.lineBottom(line) + top) / 2.0F
                                        val endX = (localEnd shr 32).toInt()
                                        val startX = (localStart shr 32).toInt()
                                        // The x values sit in the upper 32 bits of the packed
                                        // local offsets as raw float bits. intBitsToFloat restores
                                        // them, and min/max orders them in either drag direction.
                                        paragraphs.rangeInRect(BoundsRect(Math.min(java.lang.Float.intBitsToFloat(startX),
                                                java.lang.Float.intBitsToFloat(endX)), centerY - 0.1F,
                                                Math.max(java.lang.Float.intBitsToFloat(startX), java.lang.Float.intBitsToFloat(endX)), centerY + 0.1F),
                                                0, TextDefaults.containsCenter)
                                    }
                                } else {
                                    RangeValue.empty
                                }
                                if (RangeValue.isCollapsed(range)) {
                                    result = GestureOps.fallback(gesture, sink)
                                } else {
                                    // Both indices start at -1. The replacement callback records
                                    // where the first and last whitespace matches fall, and a -1
                                    // left afterwards means nothing was matched.
                                    val firstMatch = Ref.IntRef()
                                    firstMatch.element = -1
                                    val lastMatch = Ref.IntRef()
                                    lastMatch.element = -1
                                    val original = text.subSequence(RangeValue.start(range), RangeValue.end(range)).text
                                    val replaced = Regex("\\s+").replace(original, WhitespaceMatcher(firstMatch, lastMatch, 25.toByte()))
                                    val first = firstMatch.element
                                    if (first != -1 && lastMatch.element != -1) {
                                        val last = lastMatch.element
                                        val rangeStart = (range shr 32).toInt()
                                        // The replacement is cut from the first match and keeps as
                                        // many trailing characters as lay after the last match in
                                        // the original range. The selection below then covers only
                                        // the span between the matches.
                                        val kept = replaced.substring(first, replaced.length - (RangeValue.length(range) - lastMatch.element))
                                        // The matched span is replaced in one batch: select
                                        // rangeStart+first to rangeStart+last, then commit the
                                        // trimmed text.
                                        val ops = arrayOf<EditOp>(SelectCommand(rangeStart + first, rangeStart + last), CommitCommand(kept, 1))
                                        sink.invoke(BatchCommand(ops))
                                        result = 1
                                    } else {
                                        result = GestureOps.fallback(gesture, sink)
                                    }
                                }
                            }
                        } else {
                            // This branch handles DeleteRangeGesture, the only kind excluded by
                            // the earlier !is test. It mirrors DeleteGesture with start and end
                            // areas.
                            val wordGranularity = if (gesture.granularity != 1) 0 else 1
                            val range = HandwritingOps.rangeBetween(state, Checks.toBoundsRect(gesture.deletionStartArea),
                                    Checks.toBoundsRect(gesture.deletionEndArea), wordGranularity)
                            if (RangeValue.isCollapsed(range)) {
                                result = GestureOps.fallback(gesture, sink)
                            } else {
                                GestureOps.performDelete(range, text, wordGranularity == 1, sink)
                                result = 1
                            }
                        }
                    }
                }
            }
            // Without a consumer the result is dropped. With an executor it is posted as a
            // ResultReporter; otherwise accept runs on the calling thread.
            if (consumer == null) {
                return
            }
            if (executor != null) {
                executor.execute(ResultReporter(0.toByte(), result, consumer))
                return
            }
            consumer.accept(result)
        }

        /**
         * Filled button that derives colors, shape, padding and an animated elevation, then hands
         * everything to SurfaceContent. defaults holds one bit per defaultable parameter: 2
         * modifier, 4 enabled, 8 shape, 0x10 colors, 0x20 elevation, 0x80 padding, plus 0x40 and
         * 0x100 for the null slots.
         */
        @JvmStatic fun button(onClick: Function0<*>, modifier: UiModifier?, enabled: Boolean, shape: OutlineShape?, colors: ButtonPalette?,
                elevation: ButtonElevationSpec?, contentPadding: PaddingSpec?, content: ComposableBlock, composer: AppComposer,
                changed: Int, defaults: Int) {
            composer.startRestartGroup(-1310015664)
            // A slot already filled by the caller's changed flags is trusted. Otherwise 4 means
            // changed and 2 means unchanged. Later slots follow the same pattern shifted by three
            // bits each.
            var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(onClick)) 4 else 2) or changed else changed
            // A defaulted parameter gets its whole slot set, so no comparison is made for a value
            // that will be replaced anyway.
            val modifierDefault = defaults and 2
            var modifierValue = modifier
            if (modifierDefault != 0) {
                dirty = dirty or 0x30
            } else if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changed(modifier)) 32 else 16)
            }
            val enabledDefault = defaults and 4
            if (enabledDefault != 0) {
                dirty = dirty or 0x180
            } else if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changedBool(enabled)) 256 else 128)
            }
            var shapeValue = shape
            // Shape, colors and elevation are compared only when not defaulted. Their resolved
            // defaults can depend on theme locals, so their slots are cleared again once defaults
            // are applied.
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if ((defaults and 8) == 0 && composer.changed(shape)) 2048 else 1024)
            }
            var colorsValue = colors
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if ((defaults and 0x10) == 0 && composer.changed(colors)) 16384 else 8192)
            }
            var elevationValue = elevation
            if ((0x30000 and changed) == 0) {
                dirty = dirty or (if ((defaults and 0x20) == 0 && composer.changed(elevation)) 131072 else 65536)
            }
            if ((defaults and 0x40) != 0) {
                dirty = dirty or 0x180000
            } else if ((changed and 0x180000) == 0) {
                dirty = dirty or (if (composer.changed(null)) 1048576 else 524288)
            }
            val paddingDefault = defaults and 0x80
            var paddingValue = contentPadding
            if (paddingDefault != 0) {
                dirty = dirty or 0xc00000
            } else if ((changed and 0xc00000) == 0) {
                dirty = dirty or (if (composer.changed(contentPadding)) 8388608 else 4194304)
            }
            if ((defaults and 0x100) != 0) {
                dirty = dirty or 0x6000000
            } else if ((changed and 0x6000000) == 0) {
                dirty = dirty or (if (composer.changed(null)) 67108864 else 33554432)
            }
            if ((0x30000000 and changed) == 0) {
                dirty = dirty or (if (composer.changedInstance(content)) 536870912 else 268435456)
            }
            var isEnabled = enabled
            val finalEnabled: Boolean
            // 0x12492493 selects the low "unchanged" bit of every slot plus bit 0. The body is
            // skipped only when the masked value equals 306783378, meaning every slot reads as
            // unchanged.
            if (composer.shouldExecute(dirty and 1, (dirty and 0x12492493) != 306783378)) {
                composer.startDefaults()
                // When the caller's defaults are still valid, the passed values are kept and the
                // dirty bits of defaulted shape, colors and elevation are cleared. Otherwise each
                // defaulted parameter is resolved from tokens, locals or companion instances
                // below.
                if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                    composer.skipToGroupEnd()
                    if ((defaults and 8) != 0) {
                        dirty = dirty and 0x1c00.inv()
                    }
                    if ((defaults and 0x10) != 0) {
                        dirty = dirty and 0xe000.inv()
                    }
                    if ((defaults and 0x20) != 0) {
                        dirty = dirty and 0x70000.inv()
                    }
                } else {
                    if (modifierDefault != 0) {
                        modifierValue = ModifierCompanion.instance
                    }
                    if (enabledDefault != 0) {
                        isEnabled = true
                    }
                    if ((defaults and 8) != 0) {
                        shapeValue = ShapeTokens.resolve(ButtonShapeTokens.container, composer)
                        dirty = dirty and 0x1c00.inv()
                    }
                    if ((defaults and 0x10) != 0) {
                        colorsValue = ButtonStyleDefaults.colorsFor(composer.consume(PaletteLocals.localPalette) as SchemeColors)
                        dirty = dirty and 0xe000.inv()
                    }
                    if ((defaults and 0x20) != 0) {
                        elevationValue = ButtonElevationSpec(ElevationTokens.level)
                        dirty = dirty and 0x70000.inv()
                    }
                    if (paddingDefault != 0) {
                        paddingValue = ButtonStyleDefaults.contentPadding
                    }
                }
                composer.endDefaults()
                composer.startReplaceGroup(1691738187)
                // One interaction tracker is created on first composition and reused afterwards,
                // so hover and press history survives recomposition.
                var trackerValue = composer.rememberedValue()
                val empty = ComposeSentinels.empty
                if (trackerValue === empty) {
                    trackerValue = InteractionTracker()
                    composer.updateRememberedValue(trackerValue)
                }
                var interactions = trackerValue as InteractionTracker?
                composer.endGroup(false)
                // colorsValue must be non-null here, either passed in or resolved from the
                // palette.
                val palette = colorsValue!!
                // Enabled state picks the normal or disabled container and content colors.
                val containerColor = if (isEnabled) palette.containerColor else palette.disabledContainerColor
                val contentColor = if (isEnabled) palette.contentColor else palette.disabledContentColor
                val animatedElevation: AnimationStateImpl?
                if (elevationValue == null) {
                    composer.startReplaceGroup(1691921830)
                    composer.endGroup(false)
                    finalEnabled = isEnabled
                    animatedElevation = null
                } else {
                    composer.startReplaceGroup(-499611205)
                    // Moves the enabled and elevation slots down to the positions the elevation
                    // invalidation test expects.
                    val elevationDirty = ((dirty shr 9) and 0x380) or ((dirty shr 6) and 0xe)
                    var listValue = composer.rememberedValue()
                    if (listValue === empty) {
                        listValue = InteractionList()
                        composer.updateRememberedValue(listValue)
                    }
                    val interactionList = listValue as InteractionList
                    // The interaction collector is rebuilt whenever the tracker instance changes,
                    // so it never listens to a stale source.
                    val sourceChanged = composer.changed(interactions)
                    var collector = composer.rememberedValue()
                    if (sourceChanged || collector === empty) {
                        collector = InteractionCollector(interactions, interactionList, null, 0.toByte())
                        composer.updateRememberedValue(collector)
                    }
                    // The collector is launched keyed on the tracker. A new tracker cancels the
                    // old collection and starts a fresh one.
                    Effects.launchedEffect(composer, interactions, collector as Function2<*, *, *>)
                    val lastInteraction = interactionList.lastOrNull() as UserInteraction?
                    val elevationSpec: ButtonElevationSpec = elevationValue
                    // Only when the button is enabled and the latest interaction is a HoverEnter
                    // does the target become the spec's default elevation. Every other case,
                    // including a PressRelease last, targets 0.
                    val target = if (!isEnabled || lastInteraction is PressRelease || lastInteraction !is HoverEnter) 0.0F else elevationSpec.defaultElevation
                    // The animatable is created once with the first target. Later targets animate
                    // from its current value instead of jumping.
                    var animatableValue = composer.rememberedValue()
                    if (animatableValue === empty) {
                        animatableValue = AnimatedValue(DpValue(target), Modifiers.dpConverter, null, 12)
                        composer.updateRememberedValue(animatableValue)
                    }
                    val animatable = animatableValue as AnimatedValue
                    val targetDp = DpValue(target)
                    // The animator is rebuilt when the animatable, target, enabled flag, elevation
                    // spec or last interaction changes. The slot-bit tests let caller-known
                    // changes skip the comparison calls.
                    val invalid = composer.changedInstance(animatable) or composer.changedFloat(target) or
                            ((((elevationDirty and 0xe) xor 6) > 4 && composer.changedBool(isEnabled)) || (elevationDirty and 6) == 4) or
                            (if ((((elevationDirty and 0x380) xor 0x180) <= 256 || !composer.changed(elevationSpec)) && (elevationDirty and 0x180) != 256) false else true) or
                            composer.changedInstance(lastInteraction)
                    var animator = composer.rememberedValue()
                    if (!invalid && animator !== empty) {
                        elevationValue = elevationSpec
                        finalEnabled = isEnabled
                    } else {
                        finalEnabled = isEnabled
                        elevationValue = elevationSpec
                        animator = ElevationAnimator(animatable, target, isEnabled, elevationSpec, lastInteraction, null)
                        composer.updateRememberedValue(animator)
                    }
                    // Keyed by the target Dp, so each new target restarts the animation effect
                    // with the current animator.
                    Effects.launchedEffect(composer, targetDp, animator as Function2<*, *, *>)
                    animatedElevation = animatable.state
                    composer.endGroup(false)
                }
                // Reads the animated value during composition, so elevation changes recompose this
                // button.
                val elevationDp = if (animatedElevation != null) (animatedElevation.valueState.getValue() as DpValue).value else 0.0F
                // The role setter has no inputs and is created once.
                var roleBlock = composer.rememberedValue()
                if (roleBlock === empty) {
                    roleBlock = ButtonRoleSetter(4.toByte())
                    composer.updateRememberedValue(roleBlock)
                }
                val semanticModifier = SemanticsUtil.semantics(modifierValue, false, roleBlock as Function1<*, *>)
                val contentLambda = ComposeHelpers.rememberLambda(-535639973, ButtonContent(contentColor, paddingValue, content, 0.toByte()), composer)
                if (interactions == null) {
                    composer.startReplaceGroup(-1701037204)
                    var created = composer.rememberedValue()
                    if (created === empty) {
                        created = InteractionTracker()
                        composer.updateRememberedValue(created)
                    }
                    interactions = created as InteractionTracker
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(2023337163)
                    composer.endGroup(false)
                }
                // Content color and a tonal elevation are provided to descendants. The tonal value
                // is the enclosing one plus 0, so this surface adds no tonal offset.
                val provided = arrayOfNulls<ProvidedLocal>(2)
                val tonal = SurfaceLocals.tonalElevation
                val absoluteElevation = (composer.consume(tonal) as DpValue).value + 0.0F
                provided[0] = ContentLocals.contentColor.provides(ArgbColor(contentColor))
                provided[1] = tonal.provides(DpValue(absoluteElevation))
                // Everything resolved above is captured in one remembered lambda: modifier, shape,
                // colors, elevation, interactions, enabled state, click and content.
                Layouts.provideLocals(provided, ComposeHelpers.rememberLambda(849208527, SurfaceContent(semanticModifier, shapeValue,
                        containerColor, absoluteElevation, interactions, finalEnabled, onClick, elevationDp, contentLambda), composer),
                        composer, 56)
            } else {
                composer.skipToGroupEnd()
                finalEnabled = isEnabled
            }
            // The restart block stores the resolved modifier, shape, colors, elevation and padding
            // together with the original changed and defaults masks.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = ButtonRestart(onClick, modifierValue, finalEnabled, shapeValue, colorsValue, elevationValue,
                        paddingValue, content, changed, defaults)
            }
        }

        /**
         * Shows the selection or deletion highlight a handwriting gesture would produce, without
         * editing text. Returns true only for a supported gesture on a current layout.
         */
        @JvmStatic fun previewHandwritingGesture(state: TextFieldSession?, manager: SelectionController?,
                gesture: PreviewableHandwritingGesture, signal: CancellationSignal?): Boolean {
            if (state != null) {
                val text = state.untransformedText
                if (text != null) {
                    val proxy = state.layoutResult()
                    val input = proxy?.result?.input
                    val layoutText: StyledText? = if (proxy != null && input != null) input.text else null
                    // The same staleness guard as performHandwritingGesture: a layout built from
                    // other text returns false.
                    if (text == layoutText) {
                        if (gesture is SelectGesture) {
                            if (manager != null) {
                                val range = HandwritingOps.rangeForArea(state, Checks.toBoundsRect(gesture.selectionArea),
                                        if (gesture.granularity != 1) 0 else 1)
                                // Each preview shows one highlight and clears the other with an
                                // empty range, so switching gesture kinds never leaves both
                                // visible.
                                manager.session?.showSelectionPreview(range)
                                manager.session?.showDeletionPreview(RangeValue.empty)
                                // Only a non-empty range hides the toolbar and cursor handles. A
                                // miss leaves the current UI untouched.
                                if (!RangeValue.isCollapsed(range)) {
                                    manager.showToolbar(false)
                                    manager.setHandleState(CursorHandle.None)
                                }
                            }
                        } else if (gesture is DeleteGesture) {
                            if (manager != null) {
                                val range = HandwritingOps.rangeForArea(state, Checks.toBoundsRect(gesture.deletionArea),
                                        if (gesture.granularity != 1) 0 else 1)
                                manager.session?.showDeletionPreview(range)
                                manager.session?.showSelectionPreview(RangeValue.empty)
                                if (!RangeValue.isCollapsed(range)) {
                                    manager.showToolbar(false)
                                    manager.setHandleState(CursorHandle.None)
                                }
                            }
                        } else if (gesture is SelectRangeGesture) {
                            if (manager != null) {
                                val range = HandwritingOps.rangeBetween(state, Checks.toBoundsRect(gesture.selectionStartArea),
                                        Checks.toBoundsRect(gesture.selectionEndArea), if (gesture.granularity != 1) 0 else 1)
                                manager.session?.showSelectionPreview(range)
                                manager.session?.showDeletionPreview(RangeValue.empty)
                                if (!RangeValue.isCollapsed(range)) {
                                    manager.showToolbar(false)
                                    manager.setHandleState(CursorHandle.None)
                                }
                            }
                        } else {
                            // Unsupported gesture kinds return false before any cancel listener is
                            // registered.
                            if (gesture !is DeleteRangeGesture) {
                                return false
                            }
                            if (manager != null) {
                                val range = HandwritingOps.rangeBetween(state, Checks.toBoundsRect(gesture.deletionStartArea),
                                        Checks.toBoundsRect(gesture.deletionEndArea), if (gesture.granularity != 1) 0 else 1)
                                manager.session?.showDeletionPreview(range)
                                manager.session?.showSelectionPreview(RangeValue.empty)
                                if (!RangeValue.isCollapsed(range)) {
                                    manager.showToolbar(false)
                                    manager.setHandleState(CursorHandle.None)
                                }
                            }
                        }
                        // The listener is registered even when manager is null. A supported
                        // gesture then returns true without drawing any preview.
                        signal?.setOnCancelListener(PreviewCancelListener(1.toByte(), manager))
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Rounded 36-unit button with a 12-unit corner radius that emits its own box layout node
         * around content. selected defaults to false when defaults bit 4 is set.
         */
        @JvmStatic fun pillButton(onClick: Function0<*>, label: String?, selected: Boolean, content: ComposableBlock, composer: AppComposer,
                changed: Int, defaults: Int) {
            composer.startRestartGroup(1972722521)
            var dirty = if ((changed and 6) == 0) changed or (if (composer.changedInstance(onClick)) 4 else 2) else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changed(label)) 32 else 16)
            }
            val selectedDefault = defaults and 4
            // The selected slot is 128/256, or 0x180 when defaulted, matching the 0x493 skip mask
            // tested next.
            val flags = if (selectedDefault != 0) dirty or 0x180 else dirty or (if (composer.changedBool(selected)) 256 else 128)
            var isSelected = selected
            if (composer.shouldExecute(flags and 1, (flags and 0x493) != 1170)) {
                if (selectedDefault != 0) {
                    isSelected = false
                }
                var trackerValue = composer.rememberedValue()
                val empty = ComposeSentinels.empty
                if (trackerValue === empty) {
                    trackerValue = InteractionTracker()
                    composer.updateRememberedValue(trackerValue)
                }
                val interactions = trackerValue as InteractionTracker
                val pressed = StateHooks.pressedState(interactions, composer)
                val view = composer.consume(AndroidLocals.view) as View
                // White background alpha is 0.92 when selected, 0.28 while pressed and 0.16
                // otherwise. pressed.value is read here, so pressing recomposes this button.
                val shape = Corners.rounded(12.0F)
                val background = Modifiers.background(ComposeHelpers.clip(Sizing.size(ModifierCompanion.instance, 36.0F), shape),
                        if (isSelected) ArgbColor.withAlpha(ArgbColor.white, 0.92F)
                        else if (pressed.value as Boolean) ArgbColor.withAlpha(ArgbColor.white, 0.28F) else ArgbColor.withAlpha(ArgbColor.white, 0.16F),
                        LayoutUtil.rectShape)
                val role = ButtonRole(0)
                // The click handler captures the view used for feedback. It is rebuilt when
                // onClick's slot reads changed or the view instance changes.
                val clickChanged = ((flags and 0xe) == 4) or composer.changedInstance(view)
                var click = composer.rememberedValue()
                if (clickChanged || click === empty) {
                    click = ClickWithFeedback(view, onClick, 1.toByte())
                    composer.updateRememberedValue(click)
                }
                // Clickable shares the remembered interaction tracker, so press state and
                // pressedState observe the same source.
                val clickable = Clicks.clickable(background, interactions, null, false, role, click as Function0<*>, 12)
                val labelChanged = (flags and 0x70) == 32
                var labelSemantics = composer.rememberedValue()
                if (labelChanged || labelSemantics === empty) {
                    labelSemantics = LabelSemantics(label, 17.toByte())
                    composer.updateRememberedValue(labelSemantics)
                }
                val semanticModifier = SemanticsUtil.semantics(clickable, false, labelSemantics as Function1<*, *>)
                // The measure rule centres content. Nodes are created on first insert and reused
                // after that.
                val measureRule = BoxLayouts.measureRule(UiConstants.center, false)
                val keyHash = composer.compoundKeyHash.hashCode()
                val locals = composer.currentLocals()
                val materialized = ComposeHelpers.materialize(composer, semanticModifier)
                // The setter order below is measure policy, locals, key hash, reconcile, modifier.
                // Each node setup in this file uses that same sequence before the node's children
                // run.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(NodeFactories.layoutNode)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(composer, measureRule, UiConstants.setMeasurePolicy)
                NodeUpdater.set(composer, locals, UiConstants.setLocals)
                NodeUpdater.set(composer, keyHash, UiConstants.setKeyHash)
                NodeUpdater.reconcile(composer)
                NodeUpdater.set(composer, materialized, UiConstants.setModifier)
                // Content is invoked with the box scope singleton and flag 54.
                content.invoke(BoxScopeHolder.instance, composer, 54)
                composer.endGroup(true)
            } else {
                composer.skipToGroupEnd()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = PillRestart(onClick, label, isSelected, content, changed, defaults)
            }
        }

        // English tracks that are not forced and are usable, sorted by the comparator chain.
        @JvmStatic fun englishTracks(s: String?, list: List<*>): List<*> {
            val matching = ArrayList<Any?>()
            for (item in list) {
                val track = item as TextTrack
                // A track is kept only if its language equals "en" or "eng" ignoring case, it is
                // not forced, and it is usable.
                if (!track.language.equals("en", ignoreCase = true) && !track.language.equals("eng", ignoreCase = true) || track.forced || !track.usable) {
                    continue
                }
                matching.add(item)
            }
            // Each TrackComparator wraps the next, with the innermost built from s. The outermost
            // one is passed to sortedWith, which is stable, so tracks that compare equal keep
            // their input order.
            val byName = TrackComparator(3.toByte(), s)
            val byScore = TrackComparator(6.toByte(), byName)
            val byKind = TrackComparator(4.toByte(), byScore)
            return matching.sortedWith(TrackComparator(5.toByte(), byKind) as Comparator<Any?>)
        }

        /**
         * Draws a canvas filled by a remembered draw block. A graphics layer wraps the passed
         * modifier.
         */
        @JvmStatic fun colorSwatch(color: Long, modifier: UiModifier?, composer: AppComposer, changed: Int) {
            composer.startRestartGroup(659716942)
            val dirty = changed or (if (composer.changedLong(color)) 4 else 2)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
                // Every layer property is left at its default except the last mask argument.
                val layer = Layers.graphicsLayer(modifier, 0.0F, 0.0F, 0.0F, 0.0F, 0L, null, false, 0L, 0L, 1, 983039)
                // The draw block is rebuilt only when the color slot reads 4, meaning changed. The
                // same color keeps the old block and avoids a redraw invalidation.
                val colorChanged = (dirty and 0xe) == 4
                var draw = composer.rememberedValue()
                if (colorChanged || draw === ComposeSentinels.empty) {
                    draw = ColorDraw(color, 9.toByte())
                    composer.updateRememberedValue(draw)
                }
                Layouts.canvas(0, composer, layer, draw as Function1<*, *>)
            } else {
                composer.skipToGroupEnd()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = ColorSwatchRestart(color, modifier, changed, 2.toByte())
            }
        }

        /**
         * Combines two chars as hi × 128 + lo. For example, "AB" gives 65 × 128 + 66 = 8386. pos +
         * 1 must be inside the string.
         */
        @JvmStatic fun readCharPair(pos: Int, s: String): Int {
            val hi = s[pos].code
            val lo = s[pos + 1].code
            return (hi shl 7) + lo
        }

        /**
         * Full player screen. It keeps local UI state, derives heading, artist, secondary line,
         * body and duration from news, lyrics, metadata and item, tracks session participants and
         * chat, and passes everything to PlayerContent inside a box padded for system bars.
         */
        @JvmStatic fun nowPlaying(item: MediaItemInfo, meta: NowPlayingMeta?, positionProvider: Function0<*>, coverUrl: String?,
                isPlaying: Boolean, isBuffering: Boolean, onClose: Function0<*>, onOpenQueue: Function0<*>, onPrevious: Function0<*>,
                onNext: Function0<*>, onShare: Function0<*>, onSelect: Function1<*, *>, onRewind: Function0<*>, onForward: Function0<*>,
                fallbackTitle: String?, fallbackBody: String?, news: NewsState, lyrics: LyricsResult?, session: SessionState?,
                extras: PlayerExtras?, unplugged: UnpluggedState?, modifier: UiModifier?, composer: AppComposer, changed: Int) {
            // itemId and the item's title are captured before the group starts. secondaryLine
            // begins as the title and is overwritten later.
            val itemId = item.id
            var secondaryLine = item.title
            composer.startRestartGroup(-57218073)
            // Parameters map into three dirty words in declaration order, each with a 3-bit slot.
            // The first word covers item through onNext, dirty1 covers onShare through extras, and
            // dirty2 covers unplugged.
            var dirty = changed or (if (composer.changedInstance(item)) 4 else 2) or (if (composer.changedInstance(meta)) 32 else 16)
            dirty = dirty or (if (composer.changedInstance(positionProvider)) 256 else 128)
            dirty = dirty or (if (composer.changed(coverUrl)) 2048 else 1024)
            dirty = dirty or (if (composer.changedBool(isPlaying)) 16384 else 8192)
            dirty = dirty or (if (composer.changedBool(isBuffering)) 131072 else 65536)
            dirty = dirty or (if (composer.changedInstance(onClose)) 1048576 else 524288)
            dirty = dirty or (if (composer.changedInstance(onOpenQueue)) 8388608 else 4194304)
            dirty = dirty or (if (composer.changedInstance(onPrevious)) 67108864 else 33554432)
            dirty = dirty or (if (composer.changedInstance(onNext)) 536870912 else 268435456)
            val dirty1 = 0x49000000 or (if (composer.changedInstance(onShare)) 4 else 2) or (if (composer.changedInstance(onSelect)) 32 else 16) or
                    (if (composer.changedInstance(onRewind)) 256 else 128) or (if (composer.changedInstance(onForward)) 2048 else 1024) or
                    (if (composer.changed(fallbackTitle)) 16384 else 8192) or (if (composer.changed(fallbackBody)) 131072 else 65536) or
                    (if (composer.changedInstance(news)) 1048576 else 524288) or (if (composer.changedInstance(lyrics)) 8388608 else 4194304) or
                    (if (composer.changedInstance(session)) 67108864 else 33554432) or (if (composer.changedInstance(extras)) 536870912 else 268435456)
            val dirty2 = (if (composer.changed(unplugged)) 4 else 2) or 0x30
            val modifierValue: UiModifier?
            if (composer.shouldExecute(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty1 and 0x12492493) != 306783378 || (dirty2 and 0x13) != 18)) {
                // The body runs if any of the three words has a slot not reading unchanged.
                composer.startDefaults()
                // When defaults are still valid the caller's modifier is kept; otherwise
                // modifierValue is the companion instance.
                if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                    composer.skipToGroupEnd()
                    modifierValue = modifier
                } else {
                    modifierValue = ModifierCompanion.instance
                }
                composer.endDefaults()
                // Each remembered flag below is created once as a false state. Writing to it later
                // recomposes the readers.
                val theme = composer.consume(ThemeLocals.playerTheme) as PlayerTheme
                val empty = ComposeSentinels.empty
                var expandedValue = composer.rememberedValue()
                if (expandedValue === empty) {
                    expandedValue = States.mutableOf(java.lang.Boolean.FALSE)
                    composer.updateRememberedValue(expandedValue)
                }
                val isExpanded = expandedValue as MutableValue
                var chatValue = composer.rememberedValue()
                if (chatValue === empty) {
                    chatValue = States.mutableOf(java.lang.Boolean.FALSE)
                    composer.updateRememberedValue(chatValue)
                }
                val isChatOpen = chatValue as MutableValue
                var panelValue = composer.rememberedValue()
                if (panelValue === empty) {
                    panelValue = States.mutableOf(java.lang.Boolean.FALSE)
                    composer.updateRememberedValue(panelValue)
                }
                val isPanelOpen = panelValue as MutableValue
                // Selected id, profile flag and pending id use rememberSaveable, so they survive
                // configuration changes. Their factories are themselves remembered so the same
                // factory is passed each time.
                var selectedFactory = composer.rememberedValue()
                if (selectedFactory === empty) {
                    selectedFactory = StateFactory(5.toByte())
                    composer.updateRememberedValue(selectedFactory)
                }
                val selectedId = StateHooks.rememberSaveable(arrayOfNulls<Any>(0), selectedFactory as Function0<*>, composer) as MutableValue
                var profileFactory = composer.rememberedValue()
                if (profileFactory === empty) {
                    profileFactory = StateFactory(6.toByte())
                    composer.updateRememberedValue(profileFactory)
                }
                val isProfileOpen = StateHooks.rememberSaveable(arrayOfNulls<Any>(0), profileFactory as Function0<*>, composer) as MutableValue
                var pendingFactory = composer.rememberedValue()
                if (pendingFactory === empty) {
                    pendingFactory = StateFactory(7.toByte())
                    composer.updateRememberedValue(pendingFactory)
                }
                val pendingId = StateHooks.rememberSaveable(arrayOfNulls<Any>(0), pendingFactory as Function0<*>, composer) as MutableValue
                var tabValue = composer.rememberedValue()
                if (tabValue === empty) {
                    tabValue = States.mutableOf(0)
                    composer.updateRememberedValue(tabValue)
                }
                val tabIndex = tabValue as MutableValue
                // With no session, chat, panel, selection, profile and pending are cleared on
                // every composition. UI from a previous session is never shown.
                if (session == null) {
                    setFlag(isChatOpen, false)
                    clearFlag(isPanelOpen)
                    selectedId.value = null
                    resetFlag(isProfileOpen)
                    pendingId.value = null
                }
                val selected = selectedId.value as String?
                var selectedParticipant: Participant? = null
                // Looks the selected id up among the participants by id. The first match wins.
                if (selected != null && session != null) {
                    for (entry in session.participants) {
                        if ((entry as Participant).id == selected) {
                            selectedParticipant = entry
                            break
                        }
                    }
                }
                // A selected id that is no longer in a live session is dropped together with the
                // profile sheet.
                if (selectedId.value as String? != null && selectedParticipant == null && session != null) {
                    selectedId.value = null
                    resetFlag(isProfileOpen)
                }
                val pending = pendingId.value as String?
                var pendingParticipant: Participant? = null
                if (pending != null && session != null) {
                    for (entry in session.participants) {
                        if ((entry as Participant).id == pending) {
                            pendingParticipant = entry
                            break
                        }
                    }
                }
                // Session slot bits 0xe000000. The value 67108864 means the caller already knows
                // the session changed, which skips the comparison call.
                val sessionBits = dirty1 and 0xe000000
                val sessionChanged = sessionBits == 67108864 || composer.changedInstance(session)
                // The select handler is rebuilt when either id state, the profile flag or the
                // session changes. It closes over the flags it updates.
                val selectInvalid = composer.changed(pendingId) or sessionChanged or composer.changed(selectedId) or composer.changed(isProfileOpen)
                var selectValue = composer.rememberedValue()
                if (selectInvalid || selectValue === empty) {
                    selectValue = SelectHandler(session, pendingId, selectedId, isProfileOpen, isChatOpen, isExpanded, isPanelOpen)
                    composer.updateRememberedValue(selectValue)
                }
                val selectHandler = selectValue as Function1<*, *>
                // A set kept for the lifetime of this composition and passed to the sync effect.
                var seenValue = composer.rememberedValue()
                if (seenValue === empty) {
                    seenValue = LinkedHashSet<Any?>()
                    composer.updateRememberedValue(seenValue)
                }
                val seenIds = seenValue as MutableSet<Any?>
                val participants = session?.participants
                // The sync effect is keyed by the participants list. A list that reports a change
                // restarts it with the latest handler and states.
                val syncInvalid = (sessionBits == 67108864 || composer.changedInstance(session)) or composer.changedInstance(seenIds) or
                        composer.changed(pendingId) or composer.changed(selectedId) or composer.changed(selectHandler)
                var syncValue = composer.rememberedValue()
                if (syncInvalid || syncValue === empty) {
                    syncValue = SyncEffect(session, seenIds, selectHandler, isChatOpen, pendingId, selectedId, null)
                    composer.updateRememberedValue(syncValue)
                }
                Effects.launchedEffect(composer, participants, syncValue as Function2<*, *, *>)
                val participantsKey = session?.participants
                val selectedKey = selectedId.value as String?
                val participantsChanged = composer.changed(participantsKey)
                // The other-playing participant is recomputed only when the selected id or the
                // participants key reports a change.
                val otherInvalid = composer.changed(selectedKey) or participantsChanged
                var otherValue = composer.rememberedValue()
                if (otherInvalid || otherValue === empty) {
                    // First other participant that is playing something not yet matched for its slot.
                    var found: Participant? = null
                    if (session != null) {
                        for (entry in session.participants) {
                            val participant = entry as Participant
                            val slot = participant.slot
                            // Candidates are participants other than the selected one whose status
                            // is Playing and whose current entry has no match yet.
                            if (participant.id != selectedId.value as String? && participant.status == PlaybackStatus.Playing) {
                                val current = participant.currentEntry()
                                if (current != null && participant.matchFor(current) == null) {
                                    val entrySlot = current.slot()
                                    // The entry's slot decides. A slot equal to the participant's
                                    // slot is a hit. A different non-null slot is skipped. A null
                                    // slot is a hit only if no tag starts with "<slot>:". For
                                    // example, with slot "A", tags ["B:x"] match and ["A:x"] do
                                    // not.
                                    if (entrySlot == null || entrySlot != slot) {
                                        if (current.slot() != null) {
                                            continue
                                        }
                                        if (participant.tags.none { (it as String).startsWith("$slot:") }) {
                                            found = participant
                                            break
                                        }
                                        continue
                                    }
                                    found = participant
                                    break
                                }
                            }
                        }
                    }
                    // The result, possibly null, is stored, so the same participant is reused
                    // until the keys change.
                    otherValue = found
                    composer.updateRememberedValue(otherValue)
                }
                val otherPlaying = otherValue as Participant?
                val selectedState = States.rememberUpdated(selectedParticipant, composer)
                val sessionState = States.rememberUpdated(session, composer)
                // The sheet block tree is rebuilt only when the selected id changes. The
                // rememberUpdated states give it the latest participant and session without
                // rebuilding.
                val selectionChanged = composer.changed(selectedId.value as String?)
                var sheetValue = composer.rememberedValue()
                if (selectionChanged || sheetValue === empty) {
                    val sheetContent = SheetContent(selectedState, sessionState, selectedId, isProfileOpen, pendingId, isChatOpen, tabIndex)
                    val sheetBlock = ComposableBlock(true, -731088560, sheetContent)
                    val wrapper = SheetWrapper(3.toByte(), sheetBlock)
                    val wrapperBlock = ComposableBlock(true, 561467799, wrapper)
                    val host = SheetHost(wrapperBlock)
                    val frame = SheetFrame(1.toByte(), host)
                    val frameBlock = ComposableBlock(true, -525773808, frame)
                    composer.updateRememberedValue(frameBlock)
                    sheetValue = frameBlock
                }
                val sheetContent = sheetValue as Function4<*, *, *, *, *>
                // My events are those flagged as mine whose episode id equals this item's id. The
                // list is recomputed when the events list or item id changes.
                val eventsInvalid = composer.changed(session?.events) or composer.changed(itemId)
                var mineValue = composer.rememberedValue()
                if (eventsInvalid || mineValue === empty) {
                    val events: Iterable<Any?> = session?.events ?: emptyList<Any?>()
                    val mine = ArrayList<Any?>()
                    mineValue = mine
                    for (entry in events) {
                        val event = entry as SessionEvent
                        if (event.isMine()) {
                            val episodeId = event.episodeId
                            if (episodeId != null && episodeId == itemId) {
                                mine.add(entry)
                            }
                        }
                    }
                    composer.updateRememberedValue(mineValue)
                }
                val myEvents = mineValue as List<*>
                var seenAtValue = composer.rememberedValue()
                // The last-seen time starts at the wall clock of the first composition, so events
                // older than the screen are not counted as unread.
                if (seenAtValue === empty) {
                    seenAtValue = States.mutableOf(System.currentTimeMillis())
                    composer.updateRememberedValue(seenAtValue)
                }
                val lastSeenAt = seenAtValue as MutableValue
                var latest: SessionEvent? = null
                // Scans from the end for the newest event that is not hidden.
                if (session != null) {
                    val events = session.events
                    val iterator = events.listIterator(events.size)
                    while (iterator.hasPrevious()) {
                        val event = iterator.previous() as SessionEvent
                        if (event.isHidden) {
                            continue
                        }
                        latest = event
                        break
                    }
                }
                // While chat is open, the last-seen time advances to the newest event, so closing
                // chat starts with nothing unread. The write happens during composition.
                if (getBooleanValue(isChatOpen) && latest != null) {
                    val timestamp = latest.timestamp
                    if (timestamp > (lastSeenAt.value as Number).toLong()) {
                        lastSeenAt.value = timestamp
                    }
                }
                // Unread means chat is closed and the newest visible event is later than the
                // last-seen time.
                val hasUnread = !(isChatOpen.value as Boolean) && latest != null && latest.timestamp > (lastSeenAt.value as Number).toLong()
                val newsActive = news.isActive
                var sourceName = news.sourceName
                // The dismissed flag is recreated as false whenever news turns on or off, so each
                // news period can be dismissed again.
                val activeChanged = composer.changedBool(newsActive)
                var dismissedValue = composer.rememberedValue()
                if (activeChanged || dismissedValue === empty) {
                    dismissedValue = States.mutableOf(java.lang.Boolean.FALSE)
                    composer.updateRememberedValue(dismissedValue)
                }
                val newsDismissed = dismissedValue as MutableValue
                // News counts only when active and it has lines or a non-blank source name.
                val hasNews = newsActive && (!news.lines.isEmpty() || sourceName != null && !sourceName.isBlank())
                // The overlay shows when expanded, or when news is present and not dismissed.
                val showOverlay = !(!(isExpanded.value as Boolean) && (!hasNews || newsDismissed.value as Boolean))
                // Without news, the source line shows the lyrics' primary text, or the fallback
                // title when there are no lyrics.
                if (!newsActive) {
                    sourceName = if (lyrics != null) lyrics.primaryText else fallbackTitle
                }
                // The body is the news lines joined by newlines. For lyrics it is the secondary
                // text only when primary text is absent. Otherwise it is the fallback body.
                val body: String? = if (newsActive) {
                    news.lines.joinToString("\n")
                } else if (lyrics != null) {
                    if (lyrics.primaryText != null) null else lyrics.secondaryText
                } else {
                    fallbackBody
                }
                val lineIndex = if (newsActive) news.currentLine else -1
                var imageUrl: String? = news.imageUrl
                if (imageUrl == null || imageUrl.isBlank()) {
                    imageUrl = null
                }
                // Heading fallback order. With news: headline, then "News". Without news: metadata
                // title, then the item title, then "Nothing playing".
                val heading: String
                if (newsActive) {
                    val headline = news.headline
                    heading = if (headline != null && !headline.isBlank()) headline else "News"
                } else {
                    val metaTitle = meta?.title
                    heading = if (metaTitle != null && !metaTitle.isBlank()) metaTitle
                            else if (secondaryLine.isBlank()) "Nothing playing" else secondaryLine
                }
                // Artist fallback order. With news: byline, metadata title, item title. Without
                // news: metadata artist, its alternative, artistFallback, the item's artist, then
                // "Unknown artist".
                val artist: String
                if (newsActive) {
                    val byline = news.byline
                    if (byline != null && !byline.isBlank()) {
                        artist = byline
                    } else {
                        val metaTitle = meta?.title
                        artist = if (metaTitle != null && !metaTitle.isBlank()) metaTitle else secondaryLine
                    }
                } else {
                    var candidate: String? = null
                    if (meta != null) {
                        val metaArtist = meta.artist
                        candidate = if (metaArtist.isBlank()) null else metaArtist
                        if (candidate == null) {
                            val alternative = meta.artistAlt
                            candidate = if (alternative == null || alternative.isBlank()) null else alternative
                            if (candidate == null) {
                                candidate = meta.artistFallback()
                            }
                        }
                    }
                    artist = if (candidate != null) {
                        candidate
                    } else {
                        val itemArtist = item.artist
                        if (itemArtist.isBlank()) "Unknown artist" else itemArtist
                    }
                }
                // With news, the secondary line becomes the metadata title when non-blank.
                // Otherwise it is the album, then albumFallback, then "".
                if (newsActive) {
                    if (meta != null) {
                        val metaTitle = meta.title
                        if (metaTitle != null && !metaTitle.isBlank()) {
                            secondaryLine = metaTitle
                        }
                    }
                } else {
                    var album: String? = null
                    if (meta != null) {
                        val metaAlbum = meta.album
                        album = if (metaAlbum.isBlank()) null else metaAlbum
                        if (album == null) {
                            album = meta.albumFallback()
                        }
                    }
                    if (album == null) {
                        album = ""
                    }
                    secondaryLine = album
                }
                // Metadata duration wins only when positive. Otherwise the item duration is used,
                // clamped at 0 on the next line.
                val duration: Long = if (meta != null) {
                    val metaDuration = meta.durationMs
                    val positive: Long? = if (metaDuration <= 0L) null else metaDuration
                    positive ?: item.durationMs
                } else {
                    item.durationMs
                }
                val clampedDuration = duration.coerceAtLeast(0L)
                var seekingValue = composer.rememberedValue()
                if (seekingValue === empty) {
                    seekingValue = States.mutableOf(java.lang.Boolean.FALSE)
                    composer.updateRememberedValue(seekingValue)
                }
                val isSeeking = seekingValue as MutableValue
                var fractionValue = composer.rememberedValue()
                if (fractionValue === empty) {
                    fractionValue = FloatValue(0.0F)
                    composer.updateRememberedValue(fractionValue)
                }
                val seekFraction = fractionValue as FloatValue
                // The seek handler is rebuilt when the clamped duration or the position provider
                // changes, so seeks use the current length.
                val seekInvalid = composer.changedLong(clampedDuration) or ((dirty and 0x380) == 256)
                var seekValue = composer.rememberedValue()
                if (seekInvalid || seekValue === empty) {
                    val handler = SeekHandler(isSeeking, clampedDuration, seekFraction, positionProvider)
                    composer.updateRememberedValue(handler)
                    seekValue = handler
                }
                val seekAction = seekValue as Function0<*>
                // The caller's modifier is extended to fill the screen and padded for the status
                // and navigation bars before the content box is built.
                Layouts.box(Modifiers.insetsPadding(Modifiers.insetsPadding(modifierValue!!.then(Sizing.fillMaxSize), Modifiers.statusBars),
                        Modifiers.navigationBars), null,
                        ComposeHelpers.rememberLambda(-1004509507,
                        PlayerContent(pendingParticipant, selectedParticipant, theme, isChatOpen, heading, imageUrl, coverUrl, extras, item,
                        showOverlay, sheetContent, session, onSelect, selectHandler, pendingId, lyrics, sourceName, body, seekAction,
                        lineIndex, otherPlaying, myEvents, clampedDuration, isProfileOpen, tabIndex, artist, secondaryLine, isSeeking,
                        seekFraction, isExpanded, isPanelOpen, onClose, selectedId, hasUnread, unplugged, newsActive, newsDismissed,
                        onForward, isBuffering, lastSeenAt, onNext, onShare, isPlaying, onPrevious, onRewind, onOpenQueue), composer),
                        composer, 3072, 6)
            } else {
                composer.skipToGroupEnd()
                modifierValue = modifier
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                // The restart block replays every original argument together with the resolved
                // modifier.
                scope.updateBlock = PlayerRestart(item, meta, positionProvider, coverUrl, isPlaying, isBuffering, onClose, onOpenQueue,
                        onPrevious, onNext, onShare, onSelect, onRewind, onForward, fallbackTitle, fallbackBody, news, lyrics, session,
                        extras, unplugged, modifierValue, changed)
            }
        }

        /**
         * Background enrichment step returning a work result. It succeeds with a map holding
         * "done", retries on ordinary errors, and fails only for a disabled source.
         */
        @JvmStatic suspend fun runEnrichment(id: String?, scopeId: String?, source: EnrichSource, store: EnrichStore): Any {
            var done = 1
            try {
                // A non-blank id enriches just that item and flushes the store, leaving done at 1.
                // Otherwise a guarded task runs on the IO dispatcher with a fallback, and its
                // numeric result becomes done.
                if (id != null && !id.isBlank()) {
                    source.enrich(id, scopeId)
                    store.flush()
                } else {
                    done = (FlowHooks.runGuarded(EnrichDispatchers.io, EnrichTask(scopeId, source, null),
                            EnrichFallback(store, scopeId, null, 6.toByte())) as Number).toInt()
                }
                // The output data is a single-entry map, "done" → count, checked by RuntimeUtil
                // before being wrapped.
                val map = LinkedHashMap<String, Any?>()
                map["done"] = done
                val data = WorkData(map)
                RuntimeUtil.checkData(data)
                return WorkSuccess(data)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends as cancelled, not as retry or
                // failure. The generic handler below would otherwise catch it.
                throw e
            } catch (e: EnrichException) {
                // A disabled reason is permanent and fails the work. Any other enrichment error
                // asks for a retry.
                return if (e.reason == EnrichReason.DISABLED) WorkOutcomes.failure() else WorkRetry()
            } catch (e: Exception) {
                // Unexpected exceptions are logged under the "DylaEnrich" tag before a retry is
                // returned.
                Log.e("DylaEnrich", "Enrichment worker failed", e)
                return WorkRetry()
            }
        }

        /**
         * resetFlag and clearFlag both store false; setFlag stores the given Boolean. Writing a
         * state recomposes its readers.
         */
        @JvmStatic fun resetFlag(ut: MutableValue) { ut.value = false }
        /**
         * Appends a ToggleElement that carries the value, role and click action to the given
         * modifier.
         */
        @JvmStatic fun toggleable(modifier: UiModifier, value: Boolean, role: ButtonRole?, onClick: Function0<*>): UiModifier =
                modifier.then(ToggleElement(value, role, onClick))
        /**
         * The state must hold a Boolean. Any other content fails the cast.
         */
        @JvmStatic fun getBooleanValue(ut: MutableValue): Boolean = ut.value as Boolean

        /**
         * Turns listening time into a feedback score, or null for no signal. Under 2 seconds, or
         * with a non-positive duration, the result is always null.
         */
        @JvmStatic fun feedbackScore(listenedMs: Long, durationMs: Long, mode: FeedbackMode): Double? {
            if (listenedMs >= 2000L && durationMs > 0L) {
                // The listened fraction is clamped to 0..1, so listening past the end counts as 1.
                val fraction = (listenedMs.toDouble() / durationMs).coerceIn(0.0, 1.0)
                val ordinal = mode.ordinal
                // Mode ordinal 0 returns 1.0 from 65% listened, otherwise null.
                if (ordinal != 0) {
                    val d = 0.5
                    if (ordinal == 1) {
                        // Ordinal 1, traced on a 100 s item: 85 s listened gives 0.5, 60 s gives
                        // 0.0, 30 s gives -0.5, and 10 s (under 15 s) gives -1.0. A fraction under
                        // 0.15 also gives -1.0.
                        return if (!(fraction >= 0.8)) (if (listenedMs >= 15000L && !(fraction < 0.15)) (if (fraction < 0.5) -0.5 else 0.0) else -1.0)
                                else d
                    }
                    // Ordinal 2 returns 0.5 from 80% and null below it. Any ordinal beyond 2 goes
                    // to Fail.noWhenBranch.
                    if (ordinal != 2) {
                        Fail.noWhenBranch()
                        return null
                    }
                    if (fraction >= 0.8) {
                        return 0.5
                    }
                } else if (fraction >= 0.65) {
                    return 1.0
                }
            }
            return null
        }

        @JvmStatic fun setFlag(ut: MutableValue, z: Boolean) { ut.value = z }
        /**
         * A whole value prints without decimals, so 2.0 becomes "2×". Other values use one decimal
         * under Locale.ROOT, which always uses '.', so 1.5 becomes "1.5×".
         */
        @JvmStatic fun formatSpeedLabel(f: Float): String {
            val truncated = f.toInt()
            if (f == truncated.toFloat()) {
                return TextJoin.intWithSuffix(truncated, "\u00d7")
            }
            return StrJoin.withSuffix(String.format(Locale.ROOT, "%.1f", f).trimEnd('0'), "\u00d7")
        }
        @JvmStatic fun clearFlag(ut: MutableValue) { ut.value = false }

        /**
         * Collects the names of required fields not seen and throws MissingFieldsException with
         * them and the serial name. This method never returns normally.
         */
        @JvmStatic fun throwMissingFields(seen: Int, required: Int, descriptor: FieldDescriptor) {
            val missing = ArrayList<Any?>()
            // Bits set in required but not in seen mark the missing fields. For example, required
            // 0b111 and seen 0b101 leave 0b010, so only element 1 is named.
            var bits = seen.inv() and required
            // All 32 positions are tested. ushr shifts in zeros, so a set bit 31 does not repeat.
            for (index in 0 until 32) {
                if ((bits and 1) != 0) {
                    missing.add(descriptor.elementName(index))
                }
                bits = bits ushr 1
            }
            throw MissingFieldsException(missing, descriptor.serialName())
        }

        /**
         * Text field that resolves style, colors, lines and defaults, picks a state-based text
         * color, provides selection colors, and hands everything to FieldContent. changed and
         * changed1 carry caller slot bits, and defaults has one bit per defaultable parameter.
         */
        @JvmStatic fun textField(value: String?, onValueChange: Function1<*, *>, modifier: UiModifier?, enabled: Boolean, style: TextStyleSpec?,
                label: Function2<*, *, *>?, placeholder: Function2<*, *, *>?, trailingIcon: Function2<*, *, *>?, isError: Boolean,
                transformation: TextTransform?, keyboard: KeyboardConfig?, actions: KeyboardActionsConfig?, singleLine: Boolean, maxLines: Int,
                minLines: Int, shape: OutlineShape?, colors: FieldPalette?, composer: AppComposer, changed: Int, changed1: Int, defaults: Int) {
            composer.startRestartGroup(1901501544)
            // Value, callback and modifier occupy the first three slots. The later constant bits
            // fill slots for parameters that this body never compares.
            var dirty = (if (composer.changed(value)) 4 else 2) or changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changedInstance(onValueChange)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changed(modifier)) 256 else 128)
            }
            // defaults bit 8 marks enabled, 0x40 label, 0x80 placeholder, 0x1000 trailing icon,
            // 0x2000 isError, 0x8000 keyboard, 0x10000 actions, 0x200000 shape and 0x400000
            // colors.
            val enabledDefault = defaults and 8
            val withEnabled = if (enabledDefault != 0) dirty or 0xc00 else dirty or (if (composer.changedBool(enabled)) 2048 else 1024)
            var flags = withEnabled or 0x16000
            val labelDefault = defaults and 0x40
            if (labelDefault != 0) {
                flags = withEnabled or 0x196000
            } else if ((changed and 0x180000) == 0) {
                flags = flags or (if (composer.changedInstance(label)) 1048576 else 524288)
            }
            val placeholderDefault = defaults and 0x80
            var placeholderValue = placeholder
            if (placeholderDefault != 0) {
                flags = flags or 0xc00000
            } else if ((changed and 0xc00000) == 0) {
                flags = flags or (if (composer.changedInstance(placeholder)) 8388608 else 4194304)
            }
            // dirty0, dirty2 and dirty3 together decide skipping. dirty3 holds only the shape and
            // colors slots.
            val dirty0 = flags or 0x36000000
            var dirty1 = changed1 or 0x36
            val trailingDefault = defaults and 0x1000
            var trailingValue = trailingIcon
            if (trailingDefault != 0) {
                dirty1 = changed1 or 0x1b6
            } else if ((changed1 and 0x180) == 0) {
                dirty1 = dirty1 or (if (composer.changedInstance(trailingIcon)) 256 else 128)
            }
            val errorDefault = defaults and 0x2000
            val withError = if (errorDefault != 0) dirty1 or 0xc00 else dirty1 or (if (composer.changedBool(isError)) 2048 else 1024)
            var flags1 = withError or 0x6000
            val keyboardDefault = defaults and 0x8000
            var keyboardValue = keyboard
            if (keyboardDefault != 0) {
                flags1 = 0x36000 or withError
            } else if ((0x30000 and changed1) == 0) {
                flags1 = flags1 or (if (composer.changed(keyboard)) 131072 else 65536)
            }
            val actionsDefault = defaults and 0x10000
            val dirty2 = (if (actionsDefault != 0) flags1 or 0x180000 else flags1 or (if (composer.changed(actions)) 1048576 else 524288)) or 0x32000000
            val dirty3 = 6 or (if ((defaults and 0x200000) == 0 && composer.changed(shape)) 32 else 16) or
                    (if ((defaults and 0x400000) == 0 && composer.changed(colors)) 256 else 128)
            var isEnabled = enabled
            var hasError = isError
            var maxLinesValue = maxLines
            var minLinesValue = minLines
            val styleValue: TextStyleSpec?
            val labelValue: Function2<*, *, *>?
            val actionsValue: KeyboardActionsConfig?
            val transformValue: TextTransform?
            val shapeValue: OutlineShape?
            val colorsValue: FieldPalette?
            if (composer.shouldExecute(dirty0 and 1, (dirty0 and 0x12492493) != 306783378 || (dirty2 and 0x12492493) != 306783378 || (dirty3 and 0x93) != 146)) {
                composer.startDefaults()
                // When defaults are still valid the passed values are kept. Otherwise each
                // defaulted parameter is resolved below, the style comes from the local text
                // style, and the transformation is set to noTransformation.
                if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                    composer.skipToGroupEnd()
                    styleValue = style
                    transformValue = transformation
                    shapeValue = shape
                    labelValue = label
                    actionsValue = actions
                    colorsValue = colors
                } else {
                    if (enabledDefault != 0) {
                        isEnabled = true
                    }
                    // On the defaults path the style is always read from the local text style.
                    styleValue = composer.consume(TextUi.localStyle) as TextStyleSpec
                    var trailingOrNull: Function2<*, *, *>? = null
                    labelValue = if (labelDefault != 0) null else label
                    if (placeholderDefault != 0) {
                        placeholderValue = null
                    }
                    if (trailingDefault == 0) {
                        trailingOrNull = trailingValue
                    }
                    if (errorDefault != 0) {
                        hasError = false
                    }
                    transformValue = UiConstants.noTransformation
                    if (keyboardDefault != 0) {
                        keyboardValue = KeyboardConfig.defaultConfig
                    }
                    actionsValue = if (actionsDefault != 0) KeyboardActionsConfig.defaultActions else actions
                    // On the defaults path, single-line forces maxLines to 1; otherwise it is
                    // Int.MAX_VALUE. minLines is set to 1 in both color branches.
                    maxLinesValue = if (singleLine) 1 else Int.MAX_VALUE
                    // The shape comes from field tokens only when bit 0x200000 is set; otherwise
                    // the passed shape is used.
                    shapeValue = if ((defaults and 0x200000) != 0) ShapeTokens.resolve(FieldShapeTokens.container, composer) else shape
                    if ((defaults and 0x400000) != 0) {
                        colorsValue = TextDefaults.fieldColors(6, composer)
                        trailingValue = trailingOrNull
                        minLinesValue = 1
                    } else {
                        trailingValue = trailingOrNull
                        minLinesValue = 1
                        colorsValue = colors
                    }
                }
                composer.endDefaults()
                // Each replace group below has a fixed key, which keeps the slot table layout
                // stable across recompositions.
                composer.startReplaceGroup(1310051731)
                var trackerValue = composer.rememberedValue()
                if (trackerValue === ComposeSentinels.empty) {
                    trackerValue = InteractionTracker()
                    composer.updateRememberedValue(trackerValue)
                }
                val interactions = trackerValue as InteractionTracker
                composer.endGroup(false)
                composer.startReplaceGroup(1981927842)
                // colorsValue must be non-null here, either passed in or resolved through
                // fieldColors.
                val palette = colorsValue!!
                var textColor = styleValue!!.color()
                // 16L is the unspecified color.
                if (textColor == 16L) {
                    // The focused state is read only when the style leaves the color unspecified,
                    // so focus changes recompose the field only in that case.
                    val focused = FlowHooks.focusedState(interactions, composer, 0).value as Boolean
                    // Priority order: disabled beats error, error beats focused, and focused beats
                    // unfocused.
                    textColor = if (!isEnabled) palette.disabledText else if (hasError) palette.errorText else if (focused) palette.focusedText else palette.unfocusedText
                }
                composer.endGroup(false)
                // Merging overrides only the color. The last mask argument leaves every other
                // style field as in styleValue.
                val mergedStyle = styleValue.merge(TextStyleSpec(textColor, 0L, null, null, 0L, null, 0, 0L, 16777214))
                // Selection colors are provided around the content, so the inner text field's
                // handles and highlight use the palette.
                Layouts.provideLocal(SelectionLocals.colors.provides(palette.selectionColors),
                        ComposeHelpers.rememberLambda(1874034984,
                        FieldContent(modifier, labelValue, hasError, palette, value, onValueChange, isEnabled, mergedStyle, keyboardValue,
                        actionsValue, singleLine, maxLinesValue, minLinesValue, transformValue, interactions, placeholderValue,
                        trailingValue, shapeValue), composer), composer, 56)
            } else {
                composer.skipToGroupEnd()
                styleValue = style
                labelValue = label
                transformValue = transformation
                actionsValue = actions
                shapeValue = shape
                colorsValue = colors
            }
            // The restart block replays the resolved values, including the line counts, with the
            // original masks.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = FieldRestart(value, onValueChange, modifier, isEnabled, styleValue, labelValue, placeholderValue,
                        trailingValue, hasError, transformValue, keyboardValue, actionsValue, singleLine, maxLinesValue, minLinesValue,
                        shapeValue, colorsValue, changed, changed1, defaults)
            }
        }

        /**
         * The tag always uses LogSource's simple class name with byte code 23.
         */
        @JvmStatic fun tagFor(t: LogSource?): NamedTag = NamedTag(LogSource::class.java.simpleName, 23.toByte())

        /**
         * Lays out a decorated text field. Each present slot becomes its own box node tagged with
         * a layout id, and FieldMeasurePolicy then measures and places them. Absent slots emit
         * only empty replace groups.
         */
        @JvmStatic fun fieldDecoration(textField: Function2<Any?, Any?, *>, placeholder: Function3<Any?, Any?, Any?, *>?,
                label: Function2<Any?, Any?, *>?, leading: Function2<Any?, Any?, *>?, trailing: Function2<Any?, Any?, *>?,
                prefix: Function2<Any?, Any?, *>?, suffix: Function2<Any?, Any?, *>?, singleLine: Boolean, labelPosition: LabelPosition?,
                labelProgress: LabelProgress?, onLabelMeasured: Function1<*, *>, container: ComposableBlock, supporting: Function2<Any?, Any?, *>?,
                padding: PaddingSpec, composer: AppComposer, changed: Int, changed1: Int) {
            // Leading and trailing icons are centred; prefix, suffix, label, supporting text and
            // the field itself align centre-start.
            val center = UiConstants.center
            val centerStart = UiConstants.centerStart
            composer.startRestartGroup(753699262)
            val root = ModifierCompanion.instance
            // The root modifier is the companion instance, compared in the first slot like a
            // parameter.
            var dirty = if ((changed and 6) == 0) changed or (if (composer.changed(root)) 4 else 2) else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changedInstance(textField)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changedInstance(placeholder)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.changedInstance(label)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.changedInstance(leading)) 16384 else 8192)
            }
            if ((changed and 0x30000) == 0) {
                dirty = dirty or (if (composer.changedInstance(trailing)) 131072 else 65536)
            }
            if ((changed and 0x180000) == 0) {
                dirty = dirty or (if (composer.changedInstance(prefix)) 1048576 else 524288)
            }
            if ((changed and 0xc00000) == 0) {
                dirty = dirty or (if (composer.changedInstance(suffix)) 8388608 else 4194304)
            }
            if ((changed and 0x6000000) == 0) {
                dirty = dirty or (if (composer.changedBool(singleLine)) 67108864 else 33554432)
            }
            if ((changed and 0x30000000) == 0) {
                dirty = dirty or (if (composer.changed(labelPosition)) 536870912 else 268435456)
            }
            // Bit 8 of changed1 chooses between an instance comparison and an equality comparison
            // for labelProgress.
            var dirty1 = if ((changed1 and 6) == 0) {
                changed1 or (if (if ((changed1 and 8) == 0) composer.changed(labelProgress) else composer.changedInstance(labelProgress)) 4 else 2)
            } else {
                changed1
            }
            if ((changed1 and 0x30) == 0) {
                dirty1 = dirty1 or (if (composer.changedInstance(onLabelMeasured)) 32 else 16)
            }
            if ((changed1 and 0x180) == 0) {
                dirty1 = dirty1 or (if (composer.changedInstance(container)) 256 else 128)
            }
            if ((changed1 and 0xc00) == 0) {
                dirty1 = dirty1 or (if (composer.changedInstance(supporting)) 2048 else 1024)
            }
            val dirty2 = if ((changed1 and 0x6000) == 0) dirty1 or (if (composer.changed(padding)) 16384 else 8192) else dirty1
            // The second dirty word is masked with 0x2493 because only five slots are used there:
            // labelProgress, onLabelMeasured, container, supporting and padding.
            if (composer.shouldExecute(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty2 and 0x2493) != 9362)) {
                val minSize = (composer.consume(InteractionLocals.minSize) as DpValue).value
                // Icon padding is half the space by which the minimum touch size exceeds the icon,
                // and never negative. For example, 48 and 24 give 12. A NaN minimum is treated as
                // 0.
                val horizontalIconPadding = (((if (minSize.isNaN()) 0.0F else minSize) - IconTokens.size) / 2.0F).coerceAtLeast(0.0F)
                val progressBits = dirty2 and 0xe
                // The policy is rebuilt when singleLine, onLabelMeasured, labelPosition,
                // labelProgress, padding or the icon padding change. Caller-known slot values skip
                // the comparison calls.
                val policyInvalid = ((dirty and 0xe000000) == 67108864) or ((dirty2 and 0x70) == 32) or ((dirty and 0x70000000) == 536870912) or
                        (progressBits == 4 || (dirty2 and 8) != 0 && composer.changedInstance(labelProgress)) or ((dirty2 and 0xe000) == 16384) or
                        composer.changedFloat(horizontalIconPadding)
                var policyValue = composer.rememberedValue()
                val empty = ComposeSentinels.empty
                val iconPadding: Float
                if (!policyInvalid && policyValue !== empty) {
                    iconPadding = horizontalIconPadding
                } else {
                    iconPadding = horizontalIconPadding
                    val created = FieldMeasurePolicy(onLabelMeasured, singleLine, labelPosition, labelProgress, padding, iconPadding)
                    composer.updateRememberedValue(created)
                    policyValue = created
                }
                val measurePolicy = policyValue as FieldMeasurePolicy
                val direction = composer.consume(UiLocals.layoutDirection) as Direction
                val keyHash = RuntimeUtil.keyHashOf(composer)
                val locals = composer.currentLocals()
                // The outer node carries the container and all slot children. The final
                // endGroup(true) near the end closes it.
                val materialized = ComposeHelpers.materialize(composer, root)
                composer.startReusableNode()
                val inserting = composer.inserting
                val factory = NodeFactories.layoutNode
                if (inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                val setPolicy = UiConstants.setMeasurePolicy
                NodeUpdater.set(composer, measurePolicy, setPolicy)
                val setLocals = UiConstants.setLocals
                NodeUpdater.set(composer, locals, setLocals)
                val setKeyHash = UiConstants.setKeyHash
                // The key hash is written only on first insert or when the remembered one differs,
                // which avoids redundant node updates.
                if (composer.inserting || composer.rememberedValue() != keyHash) {
                    TextJoin.applyKeyHash(keyHash, composer, keyHash, setKeyHash)
                }
                val setModifier = UiConstants.setModifier
                NodeUpdater.set(composer, materialized, setModifier)
                // Each lambda receives its own slot bits shifted down to the lowest slot. For
                // example, container's bits 0x1c0 in dirty2 become (dirty2 shr 6) and 0xe.
                container.invoke(composer, (dirty2 shr 6) and 0xe)
                val minSizeModifier = MinSizeModifier.instance
                // The leading icon box has id "Leading" and minimum touch size. Present and absent
                // cases use different group keys.
                if (leading != null) {
                    composer.startReplaceGroup(2145628269)
                    val leadingModifier = LayoutIds.layoutId(root, "Leading").then(minSizeModifier)
                    val rule = BoxLayouts.measureRule(center, false)
                    val hash = RuntimeUtil.keyHashOf(composer)
                    val blockLocals = composer.currentLocals()
                    val blockModifier = ComposeHelpers.materialize(composer, leadingModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(composer, rule, setPolicy)
                    NodeUpdater.set(composer, blockLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != hash) {
                        TextJoin.applyKeyHash(hash, composer, hash, setKeyHash)
                    }
                    NodeUpdater.set(composer, blockModifier, setModifier)
                    // Leading's bits sit at 0xe000 in dirty, so shifting by 12 moves them to 0xe.
                    leading.invoke(composer, (dirty shr 12) and 0xe)
                    composer.endGroup(true)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(2145874285)
                    composer.endGroup(false)
                }
                if (trailing != null) {
                    composer.startReplaceGroup(2145917003)
                    val trailingModifier = LayoutIds.layoutId(root, "Trailing").then(minSizeModifier)
                    val rule = BoxLayouts.measureRule(center, false)
                    val hash = RuntimeUtil.keyHashOf(composer)
                    val blockLocals = composer.currentLocals()
                    val blockModifier = ComposeHelpers.materialize(composer, trailingModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(composer, rule, setPolicy)
                    NodeUpdater.set(composer, blockLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != hash) {
                        TextJoin.applyKeyHash(hash, composer, hash, setKeyHash)
                    }
                    NodeUpdater.set(composer, blockModifier, setModifier)
                    trailing.invoke(composer, (dirty shr 15) and 0xe)
                    composer.endGroup(true)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(2146164941)
                    composer.endGroup(false)
                }
                val startPadding = LayoutUtil.startPadding(padding, direction)
                val endPadding = LayoutUtil.endPadding(padding, direction)
                // An icon already brings icon padding, so the text's start padding is reduced by
                // it, floored at 0. For example, 16 − 12 = 4.
                val textStart = if (leading != null) (startPadding - iconPadding).coerceAtLeast(0.0F) else startPadding
                val textEnd = if (trailing != null) (endPadding - iconPadding).coerceAtLeast(0.0F) else endPadding
                // When a prefix exists it takes the start padding and the text field gets 0 on
                // that side; the suffix works the same way at the end.
                if (prefix != null) {
                    composer.startReplaceGroup(2146868920)
                    // Prefix and suffix are at least 24 high, wrap their content height, and keep
                    // a 2-unit gap from the text.
                    val prefixModifier = LayoutUtil.paddingEach(Sizing.wrapContentHeight(Sizing.heightIn(LayoutIds.layoutId(root, "Prefix"), 24.0F, 0.0F, 2)),
                            textStart, 0.0F, 2.0F, 0.0F, 10)
                    val rule = BoxLayouts.measureRule(centerStart, false)
                    val hash = RuntimeUtil.keyHashOf(composer)
                    val blockLocals = composer.currentLocals()
                    val blockModifier = ComposeHelpers.materialize(composer, prefixModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(composer, rule, setPolicy)
                    NodeUpdater.set(composer, blockLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != hash) {
                        TextJoin.applyKeyHash(hash, composer, hash, setKeyHash)
                    }
                    NodeUpdater.set(composer, blockModifier, setModifier)
                    prefix.invoke(composer, (dirty shr 18) and 0xe)
                    composer.endGroup(true)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(2147196621)
                    composer.endGroup(false)
                }
                if (suffix != null) {
                    composer.startReplaceGroup(2147239866)
                    val suffixModifier = LayoutUtil.paddingEach(Sizing.wrapContentHeight(Sizing.heightIn(LayoutIds.layoutId(root, "Suffix"), 24.0F, 0.0F, 2)),
                            2.0F, 0.0F, textEnd, 0.0F, 10)
                    val rule = BoxLayouts.measureRule(centerStart, false)
                    val hash = RuntimeUtil.keyHashOf(composer)
                    val blockLocals = composer.currentLocals()
                    val blockModifier = ComposeHelpers.materialize(composer, suffixModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(composer, rule, setPolicy)
                    NodeUpdater.set(composer, blockLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != hash) {
                        TextJoin.applyKeyHash(hash, composer, hash, setKeyHash)
                    }
                    NodeUpdater.set(composer, blockModifier, setModifier)
                    suffix.invoke(composer, (dirty shr 21) and 0xe)
                    composer.endGroup(true)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(-2147401651)
                    composer.endGroup(false)
                }
                val textModifier = LayoutUtil.paddingEach(Sizing.wrapContentHeight(Sizing.heightIn(root, 24.0F, 0.0F, 2)),
                        if (prefix == null) textStart else 0.0F, 0.0F, if (suffix == null) textEnd else 0.0F, 0.0F, 10)
                // The placeholder gets the "Hint" id and the same padding as the text. It receives
                // a modifier directly instead of a wrapping node.
                if (placeholder != null) {
                    composer.startReplaceGroup(-2147031666)
                    placeholder.invoke(LayoutIds.layoutId(root, "Hint").then(textModifier), composer, (dirty shr 3) and 0x70)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(-2146940371)
                    composer.endGroup(false)
                }
                val fieldModifier = LayoutIds.layoutId(root, "TextField").then(textModifier)
                // Only the text field's box passes true to measureRule, unlike every other slot
                // box here.
                val fieldRule = BoxLayouts.measureRule(centerStart, true)
                val fieldHash = RuntimeUtil.keyHashOf(composer)
                val fieldLocals = composer.currentLocals()
                val fieldMaterialized = ComposeHelpers.materialize(composer, fieldModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(composer, fieldRule, setPolicy)
                NodeUpdater.set(composer, fieldLocals, setLocals)
                if (composer.inserting || composer.rememberedValue() != fieldHash) {
                    TextJoin.applyKeyHash(fieldHash, composer, fieldHash, setKeyHash)
                }
                NodeUpdater.set(composer, fieldMaterialized, setModifier)
                // The text field lambda itself is required and is always emitted.
                textField.invoke(composer, (dirty shr 3) and 0xe)
                composer.endGroup(true)
                if (label != null) {
                    composer.startReplaceGroup(-2146287790)
                    // The progress provider is rebuilt when the labelProgress slot reads changed,
                    // or when bit 8 requests an instance check that reports a change.
                    val progressChanged = !(progressBits != 4 && ((dirty2 and 8) == 0 || !composer.changedInstance(labelProgress)))
                    var providerValue = composer.rememberedValue()
                    if (progressChanged || providerValue === empty) {
                        providerValue = ProgressProvider(3.toByte(), labelProgress)
                        composer.updateRememberedValue(providerValue)
                    }
                    val progressProvider = providerValue as Function0<*>
                    // The label's placement callback reads progress through the provider lambda,
                    // so label animation can update layout without recomposing.
                    val labelModifier = LayoutIds.layoutId(Sizing.wrapContentHeight(Modifiers.layoutCallback(root, LabelPlacement(progressProvider, 1.toByte()))),
                            "Label").then(root)
                    val rule = BoxLayouts.measureRule(centerStart, false)
                    val hash = RuntimeUtil.keyHashOf(composer)
                    val blockLocals = composer.currentLocals()
                    val blockModifier = ComposeHelpers.materialize(composer, labelModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(composer, rule, setPolicy)
                    NodeUpdater.set(composer, blockLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != hash) {
                        TextJoin.applyKeyHash(hash, composer, hash, setKeyHash)
                    }
                    NodeUpdater.set(composer, blockModifier, setModifier)
                    label.invoke(composer, (dirty shr 9) and 0xe)
                    composer.endGroup(true)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(-2145892819)
                    composer.endGroup(false)
                }
                if (supporting != null) {
                    composer.startReplaceGroup(-2145844304)
                    // Supporting text is at least 16 high, with 16 units of horizontal padding and
                    // 4 on top.
                    val supportingModifier = LayoutUtil.paddingValues(Sizing.wrapContentHeight(Sizing.heightIn(LayoutIds.layoutId(root, "Supporting"), 16.0F, 0.0F, 2)),
                            PaddingSpec(16.0F, 4.0F, 16.0F, 0.0F))
                    val rule = BoxLayouts.measureRule(centerStart, false)
                    val hash = RuntimeUtil.keyHashOf(composer)
                    val blockLocals = composer.currentLocals()
                    val blockModifier = ComposeHelpers.materialize(composer, supportingModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(composer, rule, setPolicy)
                    NodeUpdater.set(composer, blockLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != hash) {
                        TextJoin.applyKeyHash(hash, composer, hash, setKeyHash)
                    }
                    NodeUpdater.set(composer, blockModifier, setModifier)
                    supporting.invoke(composer, (dirty2 shr 9) and 0xe)
                    composer.endGroup(true)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(-2145508915)
                    composer.endGroup(false)
                }
                composer.endGroup(true)
            } else {
                composer.skipToGroupEnd()
            }
            // The restart block replays every slot lambda and layout argument with both changed
            // masks.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = FieldLayoutRestart(textField, placeholder, label, leading, trailing, prefix, suffix, singleLine,
                        labelPosition, labelProgress, onLabelMeasured, container, supporting, padding, changed, changed1)
            }
        }

        /**
         * Slider with elapsed and remaining time below it. isSeeking and seekFraction are shared
         * states also used by nowPlaying's seek handler.
         */
        @JvmStatic fun progressRow(positionProvider: Function0<*>, durationMs: Long, isSeeking: MutableValue, seekFraction: FloatValue,
                onSeek: Function1<*, *>, composer: AppComposer, changed: Int) {
            composer.startRestartGroup(-1406266063)
            val dirty = changed or (if (composer.changedInstance(positionProvider)) 4 else 2) or (if (composer.changedLong(durationMs)) 32 else 16) or
                    (if (composer.changedInstance(onSeek)) 16384 else 8192)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x2493) != 9362)) {
                // The position is read from the provider during composition, so it reflects only
                // the value at recomposition time.
                val position = (positionProvider.invoke() as Number).toLong()
                val fraction: Float
                // While the user drags, the slider shows the drag fraction instead of the playback
                // position.
                if (isSeeking.value as Boolean) {
                    fraction = seekFraction.get()
                } else {
                    var computed = 0.0F
                    // The fraction is the position divided by the duration, clamped to 0..1. For
                    // example, 30000 / 120000 = 0.25. A zero duration keeps 0.
                    if (durationMs > 0L) {
                        computed = (position.toFloat() / durationMs).coerceIn(0.0F, 1.0F)
                    }
                    fraction = computed
                }
                // The drag-start handler only writes the shared states, so it is created once.
                var startValue = composer.rememberedValue()
                val empty = ComposeSentinels.empty
                if (startValue === empty) {
                    startValue = SeekStart(isSeeking, seekFraction)
                    composer.updateRememberedValue(startValue)
                }
                val onValueChange = startValue as Function1<*, *>
                // The finish handler is rebuilt when the duration or onSeek slot reads changed, so
                // a release seeks with current values.
                val finishInvalid = ((dirty and 0x70) == 32) or ((dirty and 0xe000) == 16384)
                var finishValue = composer.rememberedValue()
                if (finishInvalid || finishValue === empty) {
                    val handler = SeekHandler(isSeeking, durationMs, onSeek, seekFraction)
                    composer.updateRememberedValue(handler)
                    finishValue = handler
                }
                val onValueChangeFinished = finishValue as Function0<*>
                val white = ArgbColor.white
                // White thumb and active track on a 28% white inactive track.
                Sliders.slider(fraction, onValueChange, onValueChangeFinished, white, ArgbColor.withAlpha(white, 0.28F), null, composer, 27648)
                val rowModifier = Sizing.fillMaxWidth(ModifierCompanion.instance, 1.0F)
                // The elapsed and remaining labels sit at opposite ends of a full-width row.
                val rowRule = Rows.rowRule(Arrangements.spaceBetween, UiConstants.centerVertically, composer, 6)
                val keyHash = composer.compoundKeyHash.hashCode()
                val locals = composer.currentLocals()
                val materialized = ComposeHelpers.materialize(composer, rowModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(NodeFactories.layoutNode)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(composer, rowRule, UiConstants.setMeasurePolicy)
                NodeUpdater.set(composer, locals, UiConstants.setLocals)
                NodeUpdater.set(composer, keyHash, UiConstants.setKeyHash)
                NodeUpdater.reconcile(composer)
                NodeUpdater.set(composer, materialized, UiConstants.setModifier)
                val elapsed = TimeFormat.format(position)
                val typography = TypeLocals.typography
                TextUi.text(elapsed, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        TextStyleSpec.copy((composer.consume(typography) as TypeScale).labelSmall, ArgbColor.withAlpha(white, 0.75F), States.sp(12),
                        null, null, null, 0L, 0, 0L, null, 16777212),
                        composer, 0, 0, 131070)
                // Remaining time is shown with a leading "-" and never goes below 0. Without a
                // duration it is "-0:00".
                TextUi.text(if (durationMs > 0L) "-" + TimeFormat.format((durationMs - position).coerceAtLeast(0L)) else "-0:00", null, 0L, 0L,
                        null, 0L, null, 0L, 0, false, 0, 0,
                        TextStyleSpec.copy((composer.consume(typography) as TypeScale).labelSmall, ArgbColor.withAlpha(white, 0.75F), States.sp(12),
                        null, null, null, 0L, 0, 0L, null, 16777212),
                        composer, 0, 0, 131070)
                composer.endGroup(true)
            } else {
                composer.skipToGroupEnd()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = ProgressRestart(positionProvider, durationMs, isSeeking, seekFraction, onSeek, changed)
            }
        }

        /**
         * Pill button whose label and icon follow the download state. The noun defaults to
         * "episode".
         */
        @JvmStatic fun downloadButton(state: DownloadState?, onClick: Function0<*>, noun: String?, composer: AppComposer, changed: Int, defaults: Int) {
            composer.startRestartGroup(1764769509)
            var dirty = (if (composer.changed(state)) 4 else 2) or changed or (if (composer.changedInstance(onClick)) 32 else 16)
            val nounDefault = defaults and 4
            if (nounDefault != 0) {
                dirty = dirty or 0x180
            } else if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.changed(noun)) 256 else 128)
            }
            val nounValue: String?
            if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                // The label reads "Download episode" by default. Downloaded, Downloading and
                // DownloadFailed states use their fixed texts instead.
                nounValue = if (nounDefault != 0) "episode" else noun
                // The downloaded flag also drives the pill's selected look.
                val downloaded = state is Downloaded
                // The click wrapper is rebuilt when the state or onClick slot reads changed.
                val clickInvalid = ((dirty and 0xe) == 4) or ((dirty and 0x70) == 32)
                var click = composer.rememberedValue()
                if (clickInvalid || click === ComposeSentinels.empty) {
                    click = DownloadClick(state, onClick, 2.toByte())
                    composer.updateRememberedValue(click)
                }
                // Flag 3072 is passed for the inner pill call.
                pillButton(click as Function0<*>,
                        if (downloaded) "Downloaded"
                        else if (state is Downloading) "Downloading"
                        else if (state is DownloadFailed) "Download failed, try again" else TextJoin.join("Download ", nounValue),
                        downloaded, ComposeHelpers.rememberLambda(332195612, DownloadIcon(2.toByte(), state, downloaded), composer),
                        composer, 3072, 0)
            } else {
                composer.skipToGroupEnd()
                nounValue = noun
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = DownloadRestart(state, onClick, nounValue, changed, defaults)
            }
        }

        /**
         * Double-tap zone that shows a fading "+N" or "−N" badge. Repeated taps multiply the
         * amount.
         */
        @JvmStatic fun skipZone(seconds: Int, description: String?, modifier: UiModifier?, onSkip: Function0<*>, composer: AppComposer, changed: Int) {
            composer.startRestartGroup(-240594416)
            val dirty = changed or (if (composer.changed(modifier)) 256 else 128) or (if (composer.changedInstance(onSkip)) 2048 else 1024)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                // The tap counter and the time of the last tap are kept across recompositions,
                // starting at 0.
                var tapsValue = composer.rememberedValue()
                val empty = ComposeSentinels.empty
                if (tapsValue === empty) {
                    tapsValue = IntValue(0)
                    composer.updateRememberedValue(tapsValue)
                }
                val taps = tapsValue as IntValue
                var lastTapValue = composer.rememberedValue()
                if (lastTapValue === empty) {
                    lastTapValue = LongValue(0L)
                    composer.updateRememberedValue(lastTapValue)
                }
                val lastTap = lastTapValue as LongValue
                // With taps the badge fades in over 90 ms; otherwise it fades out over 320 ms.
                val alpha = Animations.animateFloat(if (taps.get() > 0) 1.0F else 0.0F, Layouts.tween(if (taps.get() > 0) 90 else 320, 6, null),
                        "skip", composer, 3072, 20)
                val lastTapKey: Long? = lastTap.get()
                // The reset effect is keyed by the last tap value, so every new tap restarts the
                // reset countdown for the counter.
                var resetValue = composer.rememberedValue()
                if (resetValue === empty) {
                    resetValue = TapResetEffect(lastTap, taps, null, 7.toByte())
                    composer.updateRememberedValue(resetValue)
                }
                Effects.launchedEffect(composer, lastTapKey, resetValue as Function2<*, *, *>)
                // The skip action is rebuilt when onSkip's slot reads changed.
                val skipChanged = (dirty and 0x1c00) == 2048
                var skipValue = composer.rememberedValue()
                if (skipChanged || skipValue === empty) {
                    skipValue = SkipAction(onSkip, taps, lastTap, 10.toByte())
                    composer.updateRememberedValue(skipValue)
                }
                val skipAction = skipValue as Function0<*>
                val actionChanged = composer.changed(skipAction)
                var semanticsValue = composer.rememberedValue()
                if (actionChanged || semanticsValue === empty) {
                    semanticsValue = SkipSemantics(description, skipAction, 1.toByte())
                    composer.updateRememberedValue(semanticsValue)
                }
                val semanticModifier = SemanticsUtil.semantics(modifier, false, semanticsValue as Function1<*, *>)
                // Unit is used as the pointer input key, so the key itself never changes between
                // compositions.
                val unit = Unit
                val tapActionChanged = composer.changed(skipAction)
                var tapValue = composer.rememberedValue()
                if (tapActionChanged || tapValue === empty) {
                    tapValue = DoubleTapHandler(skipAction, taps, 4.toByte())
                    composer.updateRememberedValue(tapValue)
                }
                val pointerModifier = Pointers.pointerInput(semanticModifier, unit, tapValue as PointerInputEventHandler)
                val measureRule = BoxLayouts.measureRule(UiConstants.center, false)
                val keyHash = composer.compoundKeyHash.hashCode()
                val locals = composer.currentLocals()
                val materialized = ComposeHelpers.materialize(composer, pointerModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(NodeFactories.layoutNode)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(composer, measureRule, UiConstants.setMeasurePolicy)
                NodeUpdater.set(composer, locals, UiConstants.setLocals)
                NodeUpdater.set(composer, keyHash, UiConstants.setKeyHash)
                NodeUpdater.reconcile(composer)
                NodeUpdater.set(composer, materialized, UiConstants.setModifier)
                // The badge shows max(taps, 1) × |seconds|. For example, -15 s with three taps
                // shows "−45". A negative value uses the minus sign character and a positive one
                // "+".
                val magnitude = Math.abs(seconds)
                val label = TextJoin.prefixedInt(if (seconds < 0) "\u2212" else "+", taps.get().coerceAtLeast(1) * magnitude)
                val titleStyle = (composer.consume(TypeLocals.typography) as TypeScale).titleMedium
                val white = ArgbColor.white
                val bold = WeightSpec.bold
                val style = TextStyleSpec.copy(titleStyle, white, States.sp(18), bold, null, null, 0L, 0, 0L, null, 16777208)
                // The fade block reads the animated alpha inside the layer, so the fade runs
                // without rebuilding the text.
                val alphaChanged = composer.changed(alpha)
                var fadeValue = composer.rememberedValue()
                if (alphaChanged || fadeValue === empty) {
                    fadeValue = FadeLayer(alpha, 6.toByte())
                    composer.updateRememberedValue(fadeValue)
                }
                val fadeBlock = fadeValue as Function1<*, *>
                TextUi.text(label, LayoutUtil.paddingHV(Modifiers.background(ComposeHelpers.clip(Layers.layerBlock(ModifierCompanion.instance, fadeBlock),
                        Corners.circle()), ArgbColor.withAlpha(ArgbColor.black, 0.45F), LayoutUtil.rectShape), 16.0F, 10.0F), 0L,
                        0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 131068)
                composer.endGroup(true)
            } else {
                composer.skipToGroupEnd()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = SkipRestart(seconds, description, modifier, onSkip, changed)
            }
        }

        /**
         * Row of two equal-width double-tap zones: back 15 seconds on the left and ahead 30
         * seconds on the right. Each wraps its callback with haptic feedback.
         */
        @JvmStatic fun skipControls(onBack: Function0<*>, onForward: Function0<*>, modifier: UiModifier?, composer: AppComposer, changed: Int) {
            composer.startRestartGroup(-709738475)
            val dirty = (if (composer.changedInstance(onBack)) 4 else 2) or changed or (if (composer.changedInstance(onForward)) 32 else 16) or
                    (if (composer.changed(modifier)) 256 else 128)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                // Haptics come from a local, and both actions are rebuilt when the haptics
                // instance changes.
                val haptics = composer.consume(UiLocals.haptics) as Haptics
                val rowRule = Rows.rowRule(Arrangements.start, UiConstants.centerVertically, composer, 0)
                val keyHash = composer.compoundKeyHash.hashCode()
                val locals = composer.currentLocals()
                val materialized = ComposeHelpers.materialize(composer, modifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(NodeFactories.layoutNode)
                } else {
                    composer.useNode()
                }
                NodeUpdater.set(composer, rowRule, UiConstants.setMeasurePolicy)
                NodeUpdater.set(composer, locals, UiConstants.setLocals)
                NodeUpdater.set(composer, keyHash, UiConstants.setKeyHash)
                NodeUpdater.reconcile(composer)
                NodeUpdater.set(composer, materialized, UiConstants.setModifier)
                // Each zone gets weight 1 and fills the row height, so the two split the width
                // evenly.
                if (!(1.0F > 0.0)) {
                    LayoutErrors.illegalArgument("invalid weight; must be greater than zero")
                }
                val weighted: UiModifier = WeightElement(1.0F.coerceAtMost(Float.MAX_VALUE), true)
                val fillHeight = Sizing.fillMaxHeight
                val backModifier = weighted.then(fillHeight)
                val backChanged = ((dirty and 0xe) == 4) or composer.changedInstance(haptics)
                var backValue = composer.rememberedValue()
                val empty = ComposeSentinels.empty
                if (backChanged || backValue === empty) {
                    backValue = HapticAction(haptics, onBack, 0.toByte())
                    composer.updateRememberedValue(backValue)
                }
                // The skip amount and its accessibility description are fixed per zone: -15 and 30
                // seconds.
                skipZone(-15, "Double tap to go back 15 seconds", backModifier, backValue as Function0<*>, composer, 54)
                if (!(1.0F > 0.0)) {
                    LayoutErrors.illegalArgument("invalid weight; must be greater than zero")
                }
                val forwardModifier = WeightElement(1.0F.coerceAtMost(Float.MAX_VALUE), true).then(fillHeight)
                val forwardChanged = composer.changedInstance(haptics) or ((dirty and 0x70) == 32)
                var forwardValue = composer.rememberedValue()
                if (forwardChanged || forwardValue === empty) {
                    forwardValue = HapticAction(haptics, onForward, 1.toByte())
                    composer.updateRememberedValue(forwardValue)
                }
                skipZone(30, "Double tap to go ahead 30 seconds", forwardModifier, forwardValue as Function0<*>, composer, 54)
                composer.endGroup(true)
            } else {
                composer.skipToGroupEnd()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = SkipRowRestart(onBack, onForward, modifier, changed)
            }
        }

        /**
         * Text-style button that resolves its own defaults and delegates to button with a null
         * elevation, so no elevation animation runs.
         */
        @JvmStatic fun textButton(onClick: Function0<*>, modifier: UiModifier?, enabled: Boolean, shape: OutlineShape?, colors: ButtonPalette?,
                contentPadding: PaddingSpec?, content: ComposableBlock, composer: AppComposer, changed: Int, defaults: Int) {
            composer.startRestartGroup(-1061374109)
            val base = if ((changed and 6) == 0) (if (composer.changedInstance(onClick)) 4 else 2) or changed else changed
            // Only onClick, colors and content are compared. Fixed bits mark the other slots, and
            // the skip decision rests on those three.
            var dirty = base or 0x1b0
            if ((changed and 0xc00) == 0) {
                dirty = base or 0x5b0
            }
            var colorsValue = colors
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if ((defaults and 0x10) == 0 && composer.changed(colors)) 16384 else 8192)
            }
            var flags = dirty or 0x6db0000
            if ((0x30000000 and changed) == 0) {
                flags = flags or (if (composer.changedInstance(content)) 536870912 else 268435456)
            }
            var isEnabled = enabled
            val paddingValue: PaddingSpec?
            val shapeValue: OutlineShape?
            val modifierValue: UiModifier?
            if (composer.shouldExecute(flags and 1, (0x12492493 and flags) != 306783378)) {
                composer.startDefaults()
                val defaultsMask: Int
                // With defaults still valid, the passed values are kept and the colors slot is
                // cleared only when colors were defaulted.
                if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                    composer.skipToGroupEnd()
                    paddingValue = contentPadding
                    defaultsMask = if ((defaults and 0x10) != 0) flags and 0xfc00.inv() else flags and 0x1c00.inv()
                    modifierValue = modifier
                    shapeValue = shape
                } else {
                    // On this path the shape comes from button tokens, enabled is true, the
                    // modifier is the companion instance and the padding is the text padding.
                    // Colors are resolved only when defaults bit 0x10 is set.
                    shapeValue = ShapeTokens.resolve(ButtonShapeTokens.container, composer)
                    var mask = flags and 0x1c00.inv()
                    if ((defaults and 0x10) != 0) {
                        val palette = composer.consume(PaletteLocals.localPalette) as SchemeColors
                        colorsValue = palette.cachedTextColors
                        // Default text colors are built once per palette object and cached on it.
                        // Later calls reuse the cached instance.
                        if (colorsValue == null) {
                            val transparent = ArgbColor.transparent
                            colorsValue = ButtonPalette(transparent, PaletteLocals.fromToken(palette, ColorRole.Primary), transparent,
                                    ArgbColor.withAlpha(PaletteLocals.fromToken(palette, DisabledTokens.labelColor), DisabledTokens.labelAlpha))
                            palette.cachedTextColors = colorsValue
                        }
                        mask = flags and 0xfc00.inv()
                    }
                    defaultsMask = mask
                    paddingValue = ButtonStyleDefaults.textPadding
                    modifierValue = ModifierCompanion.instance
                    isEnabled = true
                }
                composer.endDefaults()
                // The slots are forwarded without bit 0 and the defaults are 0, because every
                // value passed here is already resolved.
                button(onClick, modifierValue, isEnabled, shapeValue, colorsValue, null, paddingValue, content, composer, 0x7ffffffe and defaultsMask, 0)
            } else {
                composer.skipToGroupEnd()
                modifierValue = modifier
                shapeValue = shape
                paddingValue = contentPadding
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = TextButtonRestart(onClick, modifierValue, isEnabled, shapeValue, colorsValue, paddingValue, content, changed, defaults)
            }
        }

        /**
         * Pill button toggling an unplugged playback mode, with a confirmation dialog shown on
         * demand.
         */
        @JvmStatic fun unpluggedButton(state: UnpluggedState, composer: AppComposer, changed: Int) {
            composer.startRestartGroup(-951315164)
            val dirty = changed or (if (composer.changed(state)) 4 else 2)
            // Only the state slot is compared; masking with 3 reads its unchanged bit and bit 0.
            if (composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                val mode = state.mode
                val phase = state.download
                var dialogValue = composer.rememberedValue()
                val empty = ComposeSentinels.empty
                if (dialogValue === empty) {
                    dialogValue = States.mutableOf(java.lang.Boolean.FALSE)
                    composer.updateRememberedValue(dialogValue)
                }
                val showDialog = dialogValue as MutableValue
                // isOn drives the selected look. processing and active are non-null only for their
                // matching mode and phase.
                val isOn = mode is UnpluggedOn
                val processing = if (mode is UnpluggedProcessing) mode else null
                var downloading: PhaseDownloading? = null
                if (phase is PhaseDownloading) {
                    downloading = phase
                }
                // The click handler is rebuilt when the phase, the state or the downloading phase
                // changes.
                val clickInvalid = composer.changedInstance(phase) or ((dirty and 0xe) == 4) or composer.changedInstance(downloading)
                var click = composer.rememberedValue()
                val active: PhaseDownloading?
                if (!clickInvalid && click !== empty) {
                    active = downloading
                } else {
                    active = downloading
                    val handler = UnpluggedClick(phase, state, active, showDialog, 5.toByte())
                    composer.updateRememberedValue(handler)
                    click = handler
                }
                // Label priority: on, processing, downloading, then idle. Processing shows a whole
                // percent. For example, progress 0.42 gives "Making it unplugged, 42 percent. Tap
                // to cancel".
                pillButton(click as Function0<*>,
                        if (isOn) "Unplugged on. Back to the original"
                        else if (processing != null) TextJoin.between((processing.progress * 100.0F).toInt(), "Making it unplugged, ", " percent. Tap to cancel")
                        else if (active != null) "Downloading Unplugged" else "Play unplugged", isOn,
                        ComposeHelpers.rememberLambda(394051739, UnpluggedIcon(processing, active, isOn, mode), composer), composer, 3072, 0)
                // The dialog group is emitted only while the dialog flag is true, and an empty
                // group takes its place otherwise.
                if (showDialog.value as Boolean) {
                    composer.startReplaceGroup(1861272784)
                    // Total bytes come from the done or progress phase; any other phase gives 0
                    // and no size text.
                    val totalBytes = if (phase is PhaseDone) phase.totalBytes else if (phase is PhaseProgress) phase.totalBytes else 0L
                    // Bytes are rounded to the nearest megabyte of 1,000,000. For example,
                    // 2,600,000 gives 3 and 2,400,000 gives 2.
                    val sizeText = if (totalBytes > 0L) StrJoin.longBetween((totalBytes + 500000L) / 1000000L, " of ", " MB") else ""
                    var dismissValue = composer.rememberedValue()
                    if (dismissValue === empty) {
                        dismissValue = DismissAction(showDialog, 23.toByte())
                        composer.updateRememberedValue(dismissValue)
                    }
                    Dialogs.alert(dismissValue as Function0<*>, ComposeHelpers.rememberLambda(-1591201295, ConfirmButton(state, showDialog, 18.toByte()), composer),
                            null, ComposeHelpers.rememberLambda(1421593715, DismissButton(showDialog, 3.toByte()), composer), DialogTexts.title,
                            ComposeHelpers.rememberLambda(-501664714, DialogBody(sizeText), composer), null, 0L, 0L, 0L, 0L, null,
                            composer, 1772598, 16276)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(1862301054)
                    composer.endGroup(false)
                }
            } else {
                composer.skipToGroupEnd()
            }
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = UnpluggedRestart(14.toByte(), changed, state)
            }
        }

        /**
         * True only for a null string that is neither first nor last.
         */
        @JvmStatic fun isNullAndUnset(s: String?, isFirst: Boolean, isLast: Boolean): Boolean = s == null && !isFirst && !isLast
        /**
         * Returns those of the two listed packages present in the input. They come in the fixed
         * list order, each at most once, whatever the input order.
         */
        @JvmStatic fun filterTtsPackages(list: ArrayList<*>): ArrayList<*> {
            val ttsPackages = listOf("com.google.android.tts", "com.samsung.SMT")
            val result = ArrayList<Any?>()
            for (pkg in ttsPackages) { if (list.contains(pkg)) result.add(pkg) }
            return result
        }

        /**
         * Fills a reused CursorAnchorInfo builder from the field's selection, composition and
         * layout. All coordinates are in layout space, mapped to the screen by the given matrix.
         */
        @JvmStatic fun buildCursorAnchorInfo(builder: CursorAnchorInfo.Builder, value: FieldValue, offsets: OffsetMap, layout: TextLayout,
                matrix: Matrix, visible: BoundsRect, editorBounds: BoundsRect, includeInsertion: Boolean, includeCharBounds: Boolean,
                includeEditorBounds: Boolean, includeLineBounds: Boolean): CursorAnchorInfo {
            // reset clears data from the previous build, because the builder is reused between
            // calls.
            builder.reset()
            builder.setMatrix(matrix)
            val selection = value.selection
            val composition = value.composition
            val selectionStart = RangeValue.start(selection)
            builder.setSelectionRange(selectionStart, RangeValue.end(value.selection))
            // A negative selection start means no cursor, so no insertion marker is added.
            if (includeInsertion && selectionStart >= 0) {
                val transformed = offsets.toTransformed(selectionStart)
                val cursor = layout.cursorRect(transformed)
                // The cursor x is clamped to the layout width held in the upper 32 bits of its
                // packed size.
                val x = cursor.left.coerceIn(0.0F, (layout.size shr 32).toInt().toFloat())
                val topVisible = containsPoint(visible, x, cursor.top)
                val bottomVisible = containsPoint(visible, x, cursor.bottom)
                val rtl = layout.directionAt(transformed) == ResolvedDirection.Rtl
                // The flags use CursorAnchorInfo's values: 1 for a visible region, 2 for an
                // invisible region, 4 for right-to-left. A cursor whose top is shown and bottom
                // clipped gets 1 | 2 = 3.
                var flags = if (!topVisible && !bottomVisible) 0 else 1
                if (!topVisible || !bottomVisible) {
                    flags = flags or 2
                }
                if (rtl) {
                    flags = flags or 4
                }
                val bottom = cursor.bottom
                builder.setInsertionMarkerLocation(x, cursor.top, bottom, bottom, flags)
            }
            // Character bounds are sent only for a non-empty composing range.
            if (includeCharBounds) {
                var compositionStart = if (composition != null) RangeValue.start(composition.packed) else -1
                val compositionEnd = if (composition != null) RangeValue.end(composition.packed) else -1
                // A composition must have start ≥ 0 and start < end; otherwise no composing text
                // is set.
                if (compositionStart >= 0 && compositionStart < compositionEnd) {
                    builder.setComposingText(compositionStart, value.annotated.text.subSequence(compositionStart, compositionEnd))
                    val start = offsets.toTransformed(compositionStart)
                    val end = offsets.toTransformed(compositionEnd)
                    // Four floats per character in transformed offsets: left, top, right, bottom.
                    // Every composing offset must map inside start..end, or the index falls
                    // outside this array.
                    val boxes = FloatArray((end - start) * 4)
                    layout.paragraphs.fillBoxes(NodeUpdater.packRange(start, end), boxes)
                    while (compositionStart < compositionEnd) {
                        val offset = offsets.toTransformed(compositionStart)
                        // Each original offset is mapped again, so transformations that shift text
                        // still find the right box.
                        val index = (offset - start) * 4
                        val left = boxes[index]
                        val top = boxes[index + 1]
                        val right = boxes[index + 2]
                        val bottom = boxes[index + 3]
                        // The visible flag needs the box to overlap the visible rect on both axes.
                        // The invisible flag is set when either corner lies outside, so a
                        // half-clipped character has both flags.
                        val intersectsLeft = if (visible.left < right) 1 else 0
                        var charFlags = (if (left < visible.right) 1 else 0) and intersectsLeft and (if (visible.top < bottom) 1 else 0) and
                                (if (top < visible.bottom) 1 else 0)
                        if (!containsPoint(visible, left, top) || !containsPoint(visible, right, bottom)) {
                            charFlags = charFlags or 2
                        }
                        if (layout.directionAt(offset) == ResolvedDirection.Rtl) {
                            charFlags = charFlags or 4
                        }
                        builder.addCharacterBounds(compositionStart, left, top, right, bottom, charFlags)
                        compositionStart++
                    }
                }
            }
            // Editor bounds need API 33 and visible line bounds API 34. Both are written through
            // compat helpers.
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 33 && includeEditorBounds) {
                AnchorCompat.setEditorBounds(builder, editorBounds)
            }
            // An empty visible rect sends no line bounds.
            if (sdk >= 34 && includeLineBounds && !visible.isEmpty()) {
                val paragraphs = layout.paragraphs
                // Line indices from the visible top and bottom are clamped to valid lines, and
                // every line between them inclusive is added.
                val lastLine = (paragraphs.lineCount - 1).coerceAtLeast(0)
                var line = paragraphs.lineAtY(visible.top).coerceIn(0, lastLine)
                val lastVisible = paragraphs.lineAtY(visible.bottom).coerceIn(0, lastLine)
                if (line <= lastVisible) {
                    while (true) {
                        AnchorCompat34.addVisibleLineBounds(builder, layout.lineLeft(line), paragraphs.lineTop(line), layout.lineRight(line),
                                paragraphs.lineBottom(line))
                        if (line == lastVisible) {
                            break
                        }
                        line++
                    }
                }
            }
            return builder.build()
        }

        // Bits of mask: 1 = start at 0, 2 = end at length, 8 = not already encoded,
        // 0x10 = not strict, 0x20 = '+' is literal, 0x40 = no unicode allowed.
        @JvmStatic fun canonicalize(s: String, pos: Int, limit: Int, encodeSet: String, mask: Int): String {
            var start = pos
            var end = limit
            if ((mask and 1) != 0) {
                start = 0
            }
            if ((mask and 2) != 0) {
                end = s.length
            }
            // The mask bits are inverted flags: a clear bit enables the behaviour. For example,
            // mask 0 means already encoded, strict, '+' as space and unicode allowed.
            val alreadyEncoded = (mask and 8) == 0
            val strict = (mask and 0x10) == 0
            val plusIsSpace = (mask and 0x20) == 0
            val unicodeAllowed = (mask and 0x40) == 0
            var index = start
            // Fast path: scan until the first code point that must change, and return the
            // substring if none is found.
            while (index < end) {
                val codePoint = s.codePointAt(index)
                // A code point passes unchanged when it is printable (≥ 32 and not 127), is ASCII
                // or unicode is allowed, and is not in encodeSet. A '%' passes only when already
                // encoded and valid or not strict; a '+' passes only when not treated as space.
                if (codePoint >= 32 && codePoint != 127 && (codePoint < 128 || unicodeAllowed)
                        && !encodeSet.contains(codePoint.toChar())
                        && (codePoint != 37 || alreadyEncoded && (!strict || isPercentEncoded(s, index, end))) && (codePoint != 43 || !plusIsSpace)) {
                    index += Character.charCount(codePoint)
                    continue
                }
                // From the first changed code point on, output is built in a byte queue after
                // copying the untouched prefix.
                val out = ByteQueue()
                out.writeUtf8Range(s, start, index)
                var utf8: ByteQueue? = null
                while (index < end) {
                    val current = s.codePointAt(index)
                    // In already-encoded input, tabs, line feeds, form feeds and carriage returns
                    // are dropped, not encoded.
                    if (alreadyEncoded && (current == 9 || current == 10 || current == 12 || current == 13)) {
                        // Tabs and line breaks are dropped.
                    } else {
                        var plus = "+"
                        // The space becomes '+' only when encodeSet is this exact string instance,
                        // because === compares references. An equal string built elsewhere encodes
                        // space as "%20".
                        if (current == 32 && encodeSet === " !\"#\$&'()+,/:;<=>?@[\\]^`{|}~") {
                            out.writeUtf8("+")
                        } else if (current == 43 && plusIsSpace) {
                            // A '+' stays "+" in already-encoded input. Otherwise it is escaped to
                            // "%2B" so it is not later read as a space.
                            if (!alreadyEncoded) {
                                plus = "%2B"
                            }
                            out.writeUtf8(plus)
                        } else if (current >= 32 && current != 127 && (current < 128 || unicodeAllowed)
                                && !encodeSet.contains(current.toChar())
                                && (current != 37 || alreadyEncoded && (!strict || isPercentEncoded(s, index, end)))) {
                            out.writeCodePoint(current)
                        } else {
                            // One scratch queue is created lazily and drained for each encoded
                            // code point. For example, 'é' (U+00E9) becomes the UTF-8 bytes C3 A9
                            // and is written as "%C3%A9".
                            if (utf8 == null) {
                                utf8 = ByteQueue()
                            }
                            utf8.writeCodePoint(current)
                            // Each byte is masked to 0..255 before its nibbles are taken, so bytes
                            // above 0x7F, negative as Kotlin Bytes, still index HEX_DIGITS
                            // correctly.
                            while (!utf8.exhausted()) {
                                val b = utf8.readByte().toInt()
                                out.writeByte(37)
                                out.writeByte(HEX_DIGITS[((b and 0xff) shr 4) and 0xf].code)
                                out.writeByte(HEX_DIGITS[b and 0xf].code)
                            }
                        }
                    }
                    index += Character.charCount(current)
                }
                return out.readUtf8()
            }
            // Reached only when the whole range passed the fast-path test.
            return s.substring(start, end)
        }

        /**
         * Throws IllegalStateException when the calling thread's looper is not the handler's. A
         * thread with no looper is reported as "null current looper".
         */
        @JvmStatic fun checkCurrentLooper(handler: Handler) {
            val looperThread = Looper.myLooper()
            if (looperThread != handler.looper) {
                val current = looperThread?.thread?.name ?: "null current looper"
                val expected = handler.looper.thread.name
                val length = expected.toString().length
                // The capacity adds both names, 35 for the fixed texts ("Must be called on " has
                // 18 chars and " thread, but got " has 17), and 1 for the final ".".
                val capacity = current.toString().length + (length + 35) + 1
                val builder = StringBuilder(capacity)
                TextJoin.appendParts(builder, "Must be called on ", expected, " thread, but got ", current)
                throw IllegalStateException(builder.append(".").toString())
            }
        }
    }

    /**
     * Default answer for every annotation. Subclasses override it to claim support.
     */
    open fun supportsAnnotation(annotation: Annotation): Boolean = false

    /**
     * Returns a new AnnotationHolder that records both the annotation and its annotation class,
     * leaving this instance unchanged.
     */
    open fun withAnnotation(k: Annotation): ComposeUtils {
        val type = k.annotationClass.java
        val outer = AnnotationHolder()
        outer.annotationType = type
        outer.annotation = k
        return outer
    }

    /**
     * Each call creates a fresh ModeHolder, so callers never share mode state.
     */
    open fun newMode(): ModeHolder = ModeHolder(1.toByte(), false)

    /**
     * Returns the shared companion handler, so every instance without an override uses one object.
     */
    open fun defaultHandler(): HandlerBase = DEFAULT_HANDLER
}
