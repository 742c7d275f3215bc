/*
 * Gathers unrelated static helpers in a companion object. They cover AAC AudioSpecificConfig
 * parsing, checks on plugin archive entries and manifests, property names derived from getter
 * names, element-name lookup for serialization descriptors, image size and scale arithmetic on
 * packed longs, and smaller tasks such as thumbnail encoding and HTTP header classification. Most
 * helpers are pure functions, but several call each other in a fixed order:
 * parseAudioSpecificConfig calls readSamplingFrequency at set points in the bit stream,
 * parseManifestMap runs validatePath on every path, and resolveSizePair builds on
 * resolveConstraint. Shared mutable state is the audioManager field filled by getAudioManager, the
 * word iterator kept in k2.f, and the per-descriptor name maps kept in format.c.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewConfiguration
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.text.BreakIterator
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlin.math.max
import kotlin.math.roundToInt

abstract class MiscUtils {
    
    abstract fun findView(id: Int): View?
    
    abstract fun isReady(): Boolean
    
    companion object {
        /**
         * Audio manager used for the session.
         */
        @JvmField
        var audioManager: AudioManager? = null
        
        @JvmField
        var initialized: Boolean = false
        
        @JvmField
        var counter: Int = 0
        
        @JvmField
        var cachedFlag: Boolean? = null
        
        /**
         * Map of sample rates in Hz keyed by their index used in ADTS headers and AudioSpecificConfig
         * elements.
         */
        @JvmField
        val samplingRates = intArrayOf(
            96000,
            88200,
            64000,
            48000,
            44100,
            32000,
            24000,
            22050,
            16000,
            12000,
            11025,
            8000,
            7350
        )
        
        /**
         * Maps AAC channel configuration to number of channels; -1 marks an unsupported configuration.
         */
        @JvmField
        val channelConfigs = intArrayOf(
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            8,
            -1,
            -1,
            -1,
            7,
            8,
            -1,
            8,
            -1
        )
        
        @JvmField
        val defaultPolicy = ws0(false, -1571120048, ys0())
        
        @JvmField
        val fallbackPolicy = ws0(false, -1455401925, b2(7.toByte()))
        
        /**
         * Key under which findElementIndex stores each descriptor's name map inside the
         * per-descriptor cache.
         */
        @JvmField
        val tagKey = sh(15.toByte())
        
        @JvmField
        val emptyStackTrace: Array<StackTraceElement> = arrayOf()
        
        /**
         * Shared instance that createTypeAdapter returns for String.class instead of building a
         * new adapter.
         */
        @JvmField
        val stringAdapter = a04(6.toByte())
        
        @JvmField
        val lock: Any = Any()
        
        /**
         * Returns Kotlin's shared read-only empty list, so callers must not cast it to a mutable
         * list and add to it.
         */
        @JvmStatic
        fun emptyList(): List<Any?> = kotlin.collections.emptyList()
        
        /**
         * Follows the AAC sampling-frequency field. Index 15 is the escape value, followed by an
         * explicit 24-bit frequency, and bitArray.b() must report at least 24 for it or mb4 is
         * thrown. Indexes 0 to 12 go through samplingRates: 4 gives 44100 and 11 gives 8000.
         * Indexes 13 and 14 are reserved and rejected.
         */
        @Throws(mb4::class)
        @JvmStatic
        fun readSamplingFrequency(bitArray: w40): Int {
            val samplingFrequencyIndex = bitArray.g(4)
            
            if (samplingFrequencyIndex == 0x0F) {
                if (bitArray.b() >= 24) return bitArray.g(24)
                throw mb4.a("AAC header insufficient data", null)
            }
            if (samplingFrequencyIndex >= 13) {
                throw mb4.a("AAC header wrong Sampling Frequency Index", null)
            }
            return samplingRates[samplingFrequencyIndex]
        }
        
        /**
         * Picks an adapter by type. A null type or Object gets a fresh ip5, and String gets the
         * shared stringAdapter. Every other match builds an hp5 with a kind code, and an unmatched
         * type gives null unless treatAsPrimitive is set.
         */
        @JvmStatic
        fun createTypeAdapter(type: Class<*>?, treatAsPrimitive: Boolean): lp5? {
            if (type == null || type == Any::class.java) return ip5()
            var unboxedClass: Class<*> = type
            if (unboxedClass == String::class.java) return stringAdapter
            if (unboxedClass.isPrimitive) unboxedClass = l90.B(unboxedClass)
            return when {
                // Int and Long are tested before the general Number branch, so Integer gets kind 5
                // and Long kind 6 rather than 8. Anything still primitive after l90.B also lands
                // in kind 8.
                unboxedClass == Int::class.javaObjectType -> hp5(unboxedClass, 5)
                unboxedClass == Long::class.javaObjectType -> hp5(unboxedClass, 6)
                unboxedClass.isPrimitive || Number::class.java.isAssignableFrom(unboxedClass) ->
                    hp5(unboxedClass, 8)
                
                unboxedClass == Class::class.java -> hp5(unboxedClass, 3)
                Date::class.java.isAssignableFrom(unboxedClass) -> hp5(unboxedClass, 1)
                Calendar::class.java.isAssignableFrom(unboxedClass) -> hp5(unboxedClass, 2)
                unboxedClass == UUID::class.java -> hp5(unboxedClass, 8)
                unboxedClass == ByteArray::class.java -> hp5(unboxedClass, 7)
                // Types not matched above get kind 8 only when treatAsPrimitive is true; otherwise
                // the caller receives null.
                treatAsPrimitive -> hp5(unboxedClass, 8)
                else -> null
            }
        }
        
        @JvmStatic
        fun usesAlternativeNames(format: zm2, descriptor: yb5): Boolean {
            if (!format.a.b) {
                return descriptor.annotations.any { it is zo2 }
            }
            return true
        }
        
        /**
         * Returns false for the eight HTTP/1.1 hop-by-hop header names, compared without regard to
         * case, so "connection" and "CONNECTION" are both excluded. Every other name, including an
         * empty one, counts as end-to-end.
         */
        @JvmStatic
        fun isEndToEndHeader(name: String): Boolean = when {
            name.equals("Connection", ignoreCase = true) -> false
            name.equals("Keep-Alive", ignoreCase = true) -> false
            name.equals("Proxy-Authenticate", ignoreCase = true) -> false
            name.equals("Proxy-Authorization", ignoreCase = true) -> false
            name.equals("TE", ignoreCase = true) -> false
            name.equals("Trailers", ignoreCase = true) -> false
            name.equals("Transfer-Encoding", ignoreCase = true) -> false
            name.equals("Upgrade", ignoreCase = true) -> false
            else -> true
        }
        
        /**
         * NaN is treated as near zero. Otherwise the magnitude must be strictly below 0.5, so
         * 0.49f and -0.49f pass while 0.5f and -0.5f do not. The non-short-circuit or evaluates
         * both sides, which is harmless here.
         */
        @JvmStatic
        fun isNearZero(degrees: Float): Boolean = degrees.isNaN() or (kotlin.math.abs(degrees) < 0.5f)
        
        /**
         * boundsLeft must lie, inclusive at both ends, between hx0.j and hx0.h of the packed
         * value, and boundsRight between hx0.i and hx0.g. The second pair is unpacked only when
         * the first test passes.
         */
        @JvmStatic
        fun isInsideBounds(packedValue: Long, boundsLeft: Int, boundsRight: Int): Boolean {
            val left = hx0.j(packedValue)
            val right = hx0.h(packedValue)
            return if (boundsLeft <= right && left <= boundsLeft) {
                val top = hx0.i(packedValue)
                val bottom = hx0.g(packedValue)
                boundsRight <= bottom && top <= boundsRight
            } else {
                false
            }
        }
        
        /**
         * Drops the first prefixLen characters and lowercases the leading run of characters that
         * change under lowercaseChar, copying the rest unchanged from the first character that
         * does not change. For example, prefixLen 3 with "getURLValue" gives "urlvalue", and
         * "getfoo" gives "foo". A name no longer than the prefix returns null; a shorter one makes
         * s[prefixLen] throw.
         */
        @JvmStatic
        fun decapitalizeFrom(prefixLen: Int, s: String): String? {
            val len = s.length
            if (len == prefixLen) return null
            
            val firstChar = s[prefixLen]
            val decapitalized = firstChar.lowercaseChar()
            if (firstChar == decapitalized) return s.substring(prefixLen)
            
            val sb = StringBuilder(len - prefixLen)
            sb.append(decapitalized)
            var i = prefixLen + 1
            while (i < len) {
                val char = s[i]
                val decapitalized2 = char.lowercaseChar()
                if (char == decapitalized2) {
                    sb.appendRange(s, i, len)
                    break
                }
                sb.append(decapitalized2)
                i++
            }
            
            return sb.toString()
        }
        
        @JvmStatic
        fun requireKind(format: zm2, descriptor: yb5) {
            descriptor.kind == kr5.b
        }
        
        @JvmStatic
        fun newAccessor(metadata: q6, name: String, flags: Int): dw0 = dw0(metadata, name, flags)
        
        @JvmStatic
        fun newDefaultAccessor(metadata: q6): dw0 {
            return dw0(metadata)
        }
        
        /**
         * Only names starting with "is" whose member.O return type is boxed or primitive Boolean
         * qualify. "isActive" becomes "active", and any other name or return type gives null.
         * test_mode picks the variant that keeps acronyms whole.
         */
        @JvmStatic
        fun booleanGetterName(member: tg, name: String, test_mode: Boolean): String? = when {
            name.startsWith("is") && member.O.returnType.let {
                it == Boolean::class.javaObjectType || it == Boolean::class.javaPrimitiveType
            } -> if (test_mode) decapitalizeKeepAcronym(2, name)
            else decapitalizeFrom(2, name)
            else -> null
        }
        
        /**
         * Strips "get" to form a property name, returning null for names without that prefix and,
         * through the decapitalize helpers, for the bare name "get".
         */
        @JvmStatic
        fun getterPropertyName(member: tg, name: String, test_mode: Boolean): String? {
            val getter = member.O
            if (!name.startsWith("get")) return null
            
            // getCallbacks is rejected only when it returns an array whose component type's
            // package contains ".cglib" and starts with one of the three listed CGLIB prefixes;
            // any other getCallbacks is kept as a property.
            if ("getCallbacks" == name) {
                val componentType = getter.returnType.takeIf { it.isArray }?.componentType
                val pkg = componentType?.`package`?.name
                if (pkg?.contains(".cglib") == true &&
                    (pkg.startsWith("net.sf.cglib")
                            || pkg.startsWith("org.hibernate.repackage.cglib")
                            || pkg.startsWith("org.springframework.cglib"))
                ) {
                    return null
                }
            } else if ("getMetaClass" == name) {
                // getMetaClass returning a type from a groovy.lang package is likewise not a
                // property; a return type with no package is kept.
                val pkg = getter.returnType.`package`?.name
                if (pkg?.startsWith("groovy.lang") == true) return null
            }
            // test_mode selects decapitalizeKeepAcronym, so "getURL" gives "URL" rather than
            // "url".
            return if (test_mode) decapitalizeKeepAcronym(3, name)
            else decapitalizeFrom(3, name)
        }
        
        /**
         * Reads an AAC AudioSpecificConfig and returns its sample rate, channel count and codec string.
         *
         * @param withProgramConfigElement whether the object type is validated and the rest of the
         * general audio specific config is read as well.
         */
        @Throws(mb4::class)
        @JvmStatic
        fun parseAudioSpecificConfig(bitArray: w40, withProgramConfigElement: Boolean): y34 {
            // Object type 31 is the escape value: the real type is 32 plus the next 6-bit field,
            // so an escape followed by 10 gives 42.
            var audioObjectType = bitArray.g(5)
            if (audioObjectType == 31) {
                audioObjectType = 32 + bitArray.g(6)
            }
            val sampleRateHz: Int = readSamplingFrequency(bitArray)
            var channelConfig = bitArray.g(4)
            // codecs takes the object type read first, before the SBR/PS branch can reassign
            // audioObjectType, so later reassignment does not change the codec string.
            var codecs = u64.f("mp4a.40.", audioObjectType)
            var sampleRateHz2 = sampleRateHz
            var channelConfig2 = channelConfig
            // Types 5 and 29 signal SBR and parametric stereo explicitly. An extension sampling
            // frequency follows and becomes the returned rate, then the underlying object type is
            // read again with the same escape rule. If that inner type is 22, a second channel
            // configuration replaces the first.
            if (audioObjectType == 5 || audioObjectType == 29) {
                sampleRateHz2 = readSamplingFrequency(bitArray)
                audioObjectType = bitArray.g(5)
                if (audioObjectType == 31) {
                    audioObjectType = 32 + bitArray.g(6)
                }
                if (audioObjectType == 22) {
                    channelConfig2 = bitArray.g(4)
                }
            }
            // Without this flag only the fields above are consumed, and the channel count comes
            // straight from the channel configuration with no object-type check.
            if (withProgramConfigElement) {
                // Accepted object types are 1, 2, 3, 4, 6, 7, 17 and 19 to 23. Any other type,
                // such as 8 or 42, throws mb4 with the type in the message.
                if (audioObjectType != 1 &&
                    audioObjectType != 2 &&
                    audioObjectType != 3 &&
                    audioObjectType != 4 &&
                    audioObjectType != 6 &&
                    audioObjectType != 7 &&
                    audioObjectType != 17
                ) {
                    when (audioObjectType) {
                        19, 20, 21, 22, 23 -> {
                            // Fall through.
                        }
                        
                        else -> throw mb4.b("Unsupported audio object type: $audioObjectType")
                    }
                }
                // A set frameLengthFlag is only logged; parsing continues with the same result.
                if (bitArray.f()) {
                    ly.O("AacUtil", "Unexpected frameLengthFlag = 1")
                }
                // When dependsOnCoreCoder is set, the 14-bit core coder delay field is passed over
                // so later fields stay aligned.
                val dependsOnCoreCoder = bitArray.f()
                if (dependsOnCoreCoder) {
                    bitArray.o(14)
                }
                val extensionFlag = bitArray.f()
                // Channel configuration 0 means the layout is given by a program config element,
                // which is not parsed here, so this path throws UnsupportedOperationException
                // rather than mb4.
                if (channelConfig2 == 0) {
                    throw UnsupportedOperationException()
                }
                // Types 6 and 20 carry a 3-bit layer number that is passed over.
                if (audioObjectType == 6 || audioObjectType == 20) {
                    bitArray.o(3)
                }
                // The extension fields depend on type: 16 bits for type 22 and 3 resilience flag
                // bits for types 17, 19, 20 and 23, followed by one more extension bit for every
                // type.
                if (extensionFlag) {
                    if (audioObjectType == 22) {
                        bitArray.o(16)
                    }
                    if (audioObjectType == 17 ||
                        audioObjectType == 19 ||
                        audioObjectType == 20 ||
                        audioObjectType == 23
                    ) {
                        bitArray.o(3)
                    }
                    bitArray.o(1)
                }
                // Error-resilient types carry a 2-bit epConfig. Values 0 and 1 are accepted, and 2
                // and 3 throw.
                when (audioObjectType) {
                    17, 19, 20, 21, 22, 23 -> {
                        val epConfig = bitArray.g(2)
                        if (epConfig == 2 || epConfig == 3) {
                            throw mb4.b("Unsupported epConfig: $epConfig")
                        }
                    }
                    
                    else -> {}
                }
            }
            
            // channelConfig2 indexes channelConfigs, so 2 gives 2 channels and 7 gives 8. Values
            // 8, 9, 10, 13 and 15 map to -1 and throw mb4. Value 0 can reach here only when
            // withProgramConfigElement is false, and it yields 0 channels.
            val channelCount = channelConfigs[channelConfig2]
            if (channelCount == -1) {
                throw mb4.a(null, null)
            }
            // The returned rate is sampleRateHz2, so for SBR or PS streams it is the extension
            // rate rather than the core rate.
            return y34(1.toByte(), sampleRateHz2, channelCount, codecs)
        }
        
        /**
         * Decodes the bytes as UTF-8 and keeps only the lines the kz3 predicate accepts. Each
         * remaining line must match PluginPatterns.manifestLine in full. The LinkedHashMap keeps
         * entries in file order, and any malformed line, unsafe path or repeated path aborts the
         * whole parse through fail.
         */
        @JvmStatic
        fun parseManifestMap(bytes: ByteArray): LinkedHashMap<String, String> {
            val map = LinkedHashMap<String, String>()
            for (raw in String(bytes, Charsets.UTF_8).lineSequence()
                .filter(kz3(6.toByte()))
            ) {
                // Group 2 is the path that becomes the key, and group 1 is stored as its value.
                val match = PluginPatterns.manifestLine.matchEntire(raw) ?: fail("malformed META-INF/DYLA.MF line")
                val path = match.groupValues[2]
                validatePath(path)
                // put returns the previous value for a repeated path, so a path listed twice fails
                // even if both lines carry the same value.
                if (map.put(path, match.groupValues[1]) != null) {
                    fail("$path listed twice")
                }
            }
            return map
        }
        
        @JvmStatic
        fun createViewConfiguration(node: s85): zd3 =
            zd3(ViewConfiguration.get(l9.Z(node).context))
        
        @JvmStatic
        fun readLimitedBytes(
            zip: ZipInputStream,
            limit: Int
        ): ByteArray {
            // Reads in 8192-byte chunks until read returns a negative count, keeping the result at
            // or below limit bytes.
            val output = ByteArrayOutputStream()
            val buf = ByteArray(8192)
            var read: Int
            while (zip.read(buf).also { read = it } >= 0) {
                // The check runs before the write, so exactly limit bytes is accepted. With limit
                // 10000, a first read of 8192 passes and a second read of 2000 reaches 10192 and
                // fails before anything is appended.
                if (output.size() + read > limit) fail("metadata file too large")
                output.write(buf, 0, read)
            }
            return output.toByteArray()
        }
        
        /**
         * Returning Nothing lets callers use fail after an elvis operator or as a branch value
         * without a cast. Every plugin-format check in this object reports through it.
         */
        @JvmStatic
        fun fail(message: String): Nothing {
            throw PluginFormatException(message)
        }
        
        /**
         * Growing allocates an array of newLen elements with the same runtime component type as
         * src, so a String[] stays a String[]. Shrinking returns src itself with the slot at index
         * newLen set to null, so its length stays src.size. An equal length returns src unchanged.
         */
        @JvmStatic
        fun resizeArray(newLen: Int, src: Array<Any?>): Array<Any?> {
            return when {
                src.size < newLen -> {
                    val dst =
                        java.lang.reflect.Array.newInstance(
                            src.javaClass.componentType,
                            newLen
                        ) as Array<Any?>
                    dst
                }
                
                src.size > newLen -> {
                    src[newLen] = null
                    src
                }
                
                else -> src
            }
        }
        
        @JvmStatic
        fun wrapValue(value: Any?): yl2 = yl2(value)
        
        /**
         * The second argument true opens the file for appending, so existing bytes are kept and
         * writes go to the end.
         */
        @JvmStatic
        fun openAppendStream(file: File): b84 {
            return b84(FileOutputStream(file, true), c26())
        }
        
        /**
         * File.outputStream opens without append, so an existing file is truncated;
         * FileNotFoundException arises when the file cannot be opened for writing.
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun openWriteStream(file: File): b84 = b84(file.outputStream(), c26())
        
        /**
         * Walks ISO base media boxes from the start of input. The first box must be ftyp with a
         * heic major brand. If isM4a is false, the result is true right after that check; if it is
         * true, later boxes are passed over until one of type mpvd appears. Ending the input early
         * or reading a bad size gives false.
         */
        @JvmStatic
        fun findMovieBox(input: qs1, isM4a: Boolean): Boolean {
            val scratch = jb4(16)
            var inFtyp = true
            
            while (true) {
                scratch.N(8)
                if (!input.e(scratch.a, 0, 8, true)) return false
                
                // Each box header is a 32-bit size followed by a 4-character type, read together
                // as the first 8 bytes.
                var boxSize = scratch.F()
                val boxType = scratch.p()
                val headerSize: Int
                
                if (boxSize == 1L) {
                    // A size of 1 means a 64-bit size follows the type.
                    if (!input.e(scratch.a, 8, 8, true)) return false
                    scratch.P(16)
                    boxSize = scratch.J()
                    headerSize = 16
                } else {
                    headerSize = 8
                }
                
                // A declared size smaller than the header is rejected. This includes size 0, since
                // 0 < 8.
                if (boxSize < headerSize) return false
                var dataSize = (boxSize - headerSize).toInt()
                // ftyp needs at least 8 payload bytes: the 4-byte major brand checked here plus a
                // 4-byte minor version.
                if (inFtyp) {
                    // "ftyp"
                    if (boxType != 0x66747970 || dataSize < 8) return false
                    scratch.N(4)
                    input.b(0, scratch.a, 4)
                    // "heic"
                    if (scratch.p() != 0x68656963) return false
                    // The 4 brand bytes already taken from the payload count against dataSize, so
                    // the subtraction of 4 keeps the scan aligned on the next box header.
                    if (isM4a) {
                        dataSize -= 4
                        input.g(dataSize)
                        inFtyp = false
                        continue
                    }
                } else if (boxType != 0x6d707664) {
                    // Skip every box other than "mpvd".
                    if (dataSize != 0) {
                        input.g(dataSize)
                    }
                    continue
                }
                // Reached either for a non-M4A file right after a valid ftyp or when the mpvd box
                // header has just been read.
                return true
            }
        }
        
        @JvmStatic
        fun openFileStream(file: File): xg2 = xg2(FileInputStream(file), c26.d)
        
        @JvmStatic
        fun wrapStream(stream: InputStream): xg2 = mr.J(stream)
        
        /**
         * Lowercases only the first character after the prefix, and only when the character after
         * it is not uppercase. For example, prefixLen 3 with "getName" gives "name", while
         * "getURL" gives "URL" unchanged. Null and already-lowercase cases behave as in
         * decapitalizeFrom.
         */
        @JvmStatic
        fun decapitalizeKeepAcronym(prefixLen: Int, s: String): String? {
            val len = s.length
            if (len == prefixLen) return null
            
            val firstChar = s[prefixLen]
            val decapitalized = firstChar.lowercaseChar()
            if (firstChar == decapitalized) return s.substring(prefixLen)
            
            val nextIndex = prefixLen + 1
            if (nextIndex < len && s[nextIndex].isUpperCase()) return s.substring(prefixLen)
            
            val sb = StringBuilder(len - prefixLen)
            sb.append(decapitalized)
            sb.appendRange(s, nextIndex, len)
            
            return sb.toString()
        }
        
        /**
         * Places value in the upper 32 bits with zeros below: 3 gives 0x300000000, and -2 fills
         * the high word with its two's-complement bits. toHighBits recovers the value.
         */
        @JvmStatic
        fun packToHighBits(value: Int): Long {
            gs2.O
            return value.toLong() shl 32
        }
        
        /**
         * Scales the bitmap so its longer side becomes 24 pixels, upscaling small images too. For
         * example, 400x300 gives 24x18, and 12x12 gives 24x24. Each side is kept at least 1, so
         * 1000x10 gives 24x1. The result is compressed to JPEG at quality 45 and returned as
         * single-line Base64.
         */
        @JvmStatic
        fun encodeThumbnail(thumbnail: Bitmap): String {
            val scale = 24.0f / max(thumbnail.width, thumbnail.height)
            
            val resized =
                Bitmap.createScaledBitmap(
                    thumbnail,
                    (thumbnail.width * scale).roundToInt().coerceAtLeast(1),
                    (thumbnail.height * scale).roundToInt().coerceAtLeast(1),
                    /* filter = */ true,
                )
            
            val jpegBytes = ByteArrayOutputStream().use {
                resized.compress(Bitmap.CompressFormat.JPEG, 45, it)
                it.toByteArray()
            }
            
            // createScaledBitmap may return the source itself when the size already matches, so
            // only a distinct copy is recycled; the caller's bitmap is never recycled here.
            if (resized != thumbnail) {
                resized.recycle()
            }
            
            return Base64.encodeToString(jpegBytes, Base64.NO_WRAP)
        }
        
        /**
         * Locale.forLanguageTag does not throw on bad input; it falls back to the undetermined
         * locale, whose tag is "und". That outcome is reported on standard error but still
         * returned. "en_US" triggers the warning, while "en-US" does not.
         */
        @JvmStatic
        fun forLanguageTag(languageTag: String): Locale {
            val locale = Locale.forLanguageTag(languageTag)
            if (locale.toLanguageTag() == "und") {
                System.err.println(
                    "The language tag $languageTag" +
                            " is not well-formed. Locale is resolved to Undetermined." +
                            " Note that underscore '_' is not a valid subtag delimiter and" +
                            " must be replaced with '-'."
                )
            }
            return locale
        }
        
        /**
         * A qb1 dimension yields its own value. Any other dimension maps to a sentinel by
         * contentScale ordinal: 0 gives Integer.MIN_VALUE and 1 gives Integer.MAX_VALUE. Other
         * ordinals call ck.l() and fall back to 0.
         */
        @JvmStatic
        fun resolveConstraint(
            dimensionSpec: sb1,
            contentScale: d75
        ): Int = when (dimensionSpec) {
            is qb1 -> dimensionSpec.a
            else ->
                when (contentScale.ordinal) {
                    0 -> Integer.MIN_VALUE
                    1 -> Integer.MAX_VALUE
                    else -> {
                        ck.l()
                        0
                    }
                }
        }
        
        @JvmStatic
        fun applyScale(modifier: yp3, contentScale: Float): yp3 =
            modifier.d(zk(contentScale))
        
        /**
         * Adjusts the range [range] for the removal of the range [removed].
         */
        @JvmStatic
        fun intersectRange(range: Long, removed: Long): Long {
            // Works on the unpacked start and end of range and removed, and builds the result with
            // sb5.c.
            var start = m06.f(range)
            var end = m06.e(range)
            // The overlap test is strict, so ranges that only touch at an endpoint count as
            // non-overlapping.
            if (m06.f(removed) < m06.e(range) && m06.f(range) < m06.e(removed)) {
                // When removed covers the whole range, the range collapses to an empty one at
                // removed's start. This case is tested first, so identical ranges land here.
                if (m06.f(removed) <= m06.f(range) && m06.e(range) <= m06.e(removed)) {
                    start = m06.f(removed)
                    end = start
                } else if (m06.f(range) <= m06.f(removed) && m06.e(removed) <= m06.e(range)) {
                    // When removed lies inside the range, only the end moves back, by
                    // m06.d(removed).
                    end -= m06.d(removed)
                } else {
                    // Partial overlap. If removed begins after the range start, the range is cut
                    // at removed's start. Otherwise the start moves to removed's start and the end
                    // moves back by m06.d(removed).
                    val removedStart = m06.f(removed)
                    if (start >= m06.e(removed) || removedStart > start) {
                        end = m06.f(removed)
                    } else {
                        start = m06.f(removed)
                        end -= m06.d(removed)
                    }
                }
            } else if (end > m06.f(removed)) {
                // A range lying after removed, or starting exactly where it ends, shifts back as a
                // whole; a range before removed is returned unchanged.
                start -= m06.d(removed)
                end -= m06.d(removed)
            }
            return sb5.c(start, end)
        }
        
        @JvmStatic
        fun newInstance(): vw {
            return vw()
        }
        
        @JvmStatic
        fun wrapSink(sink: vg5): ux4 {
            return f10.i(sink)
        }
        
        @JvmStatic
        fun wrapSource(source: wl5): vx4 {
            return f10.j(source)
        }
        
        /**
         * Throws mb4 with message when value is false; true returns normally.
         */
        @Throws(mb4::class)
        @JvmStatic
        fun requireTrue(message: String, value: Boolean) {
            if (!value) throw mb4.a(message, null)
        }
        
        /**
         * Allowed entries are "plugin.json", any name matching PluginPatterns.entryPath, anything
         * under "assets/", and .so files directly inside lib/arm64-v8a/, with exactly two slashes
         * in total. For example, "lib/arm64-v8a/libx.so" passes, while "lib/arm64-v8a/sub/libx.so"
         * and "lib/x86/libx.so" fail.
         */
        @JvmStatic
        fun validateFileName(name: String) {
            if (name != "plugin.json") {
                if (!PluginPatterns.entryPath.matches(name)) {
                    if (!name.startsWith("assets/")) {
                        if (name.startsWith("lib/arm64-v8a/")) {
                            val numSlashes = name.count { it == '/' }
                            if (numSlashes == 2 && name.endsWith(".so")) return
                        }
                        fail("files may not live at $name")
                    }
                }
            }
        }
        
        /**
         * Requires 1 to 240 characters, no leading slash, no backslash and no NUL. Splitting on
         * '/' then rejects empty, "." and ".." segments, so "a//b", "a/" and "assets/../x" all
         * fail.
         */
        @JvmStatic
        fun validatePath(path: String) {
            if (path.isEmpty() || path.length > 240) fail("bad path")
            if (path.startsWith("/") || path.contains('\\') || path.contains('\u0000')) {
                fail("unsafe path $path")
            }
            for (segment in path.split('/')) {
                if (segment.isEmpty() || segment == "." || segment == "..") {
                    fail("unsafe path $path")
                }
            }
        }
        
        /**
         * Constraints come from desiredSize through resolveConstraint unless it equals xg5.c, in
         * which case the given constraints are used. Each is then capped by the matching qb1
         * dimension of actualSize, except for the MIN_VALUE and MAX_VALUE sentinels. For example,
         * width 500 with an actual qb1 width of 200 gives 200.
         */
        @JvmStatic
        fun resolveSizePair(
            widthConstraint: Int, heightConstraint: Int, desiredSize: xg5,
            contentScale: d75, actualSize: xg5
        ): Long {
            
            val finalWidthConstraint: Int
            val finalHeightConstraint: Int
            
            if (desiredSize != xg5.c) {
                finalWidthConstraint = resolveConstraint(desiredSize.a, contentScale)
                finalHeightConstraint = resolveConstraint(desiredSize.b, contentScale)
            } else {
                finalWidthConstraint = widthConstraint; finalHeightConstraint = heightConstraint
            }
            
            val finalDesiredWidth =
                (actualSize.a as? qb1)?.let {
                    if (finalWidthConstraint != Integer.MIN_VALUE && finalWidthConstraint != Integer.MAX_VALUE) finalWidthConstraint.coerceAtMost(
                        it.a
                    )
                    else finalWidthConstraint
                } ?: finalWidthConstraint
            
            val finalDesiredHeight =
                (actualSize.b as? qb1)?.let {
                    if (finalHeightConstraint != Integer.MIN_VALUE && finalHeightConstraint != Integer.MAX_VALUE) finalHeightConstraint.coerceAtMost(
                        it.a
                    )
                    else finalHeightConstraint
                } ?: finalHeightConstraint
            
            // Width goes in the high 32 bits. Height is masked to its low 32 bits so that a
            // negative height, such as the MIN_VALUE sentinel, cannot overwrite the width.
            return (finalDesiredWidth.toLong() shl Integer.SIZE) or (finalDesiredHeight.toLong() and 0xFFFFFFFFL)
        }
        
        /**
         * scaleX and scaleY are the target sizes divided by dstOffsetX and dstOffsetY. Ordinal 0
         * takes the larger and ordinal 1 the smaller, and other ordinals call ck.l() and return
         * 0.0. With offsets 100 and 50 and sizes 300 and 100, the scales are 3 and 2. Double
         * division means zero offsets give infinity or NaN instead of throwing.
         */
        @JvmStatic
        fun computeScale(dstOffsetX: Int, dstOffsetY: Int, dstWidth: Int, dstHeight: Int, contentScale: d75, actualSize: xg5): Double {
            
            val scaleX = dstWidth.toDouble() / dstOffsetX.toDouble()
            val scaleY = dstHeight.toDouble() / dstOffsetY.toDouble()
            
            val uncoercedScaleFactor = when (contentScale.ordinal) {
                0 -> Math.max(scaleX, scaleY)
                1 -> Math.min(scaleX, scaleY)
                else -> {
                    ck.l()
                    return 0.0
                }
            }
            
            // Caps the factor at qb1.a divided by the offset for each qb1 dimension of actualSize.
            // Continuing the example, an actual qb1 width of 250 caps a factor of 3 to 2.5.
            val finalScaleFactor =
                (actualSize.a as? qb1)?.let { uncoercedScaleFactor.coerceAtMost(it.a / dstOffsetX.toDouble()) }
                    ?: uncoercedScaleFactor
            
            return (actualSize.b as? qb1)?.let { finalScaleFactor.coerceAtMost(it.a / dstOffsetY.toDouble()) }
                ?: finalScaleFactor
        }
        
        @JvmStatic
        fun isZero(value: Int): Boolean = (value == 0)
        
        /**
         * Get the audio manager.
         */
        @Synchronized
        @JvmStatic
        fun getAudioManager(context: Context): AudioManager {
            val appContext = context.applicationContext
            if (appContext != null) {
                audioManager = null
            }
            
            // A cached manager is returned at once; the whole method runs under the companion's
            // monitor, so concurrent callers are serialized.
            val audioSession = audioManager
            if (audioSession != null) {
                return audioSession
            }
            
            // A thread with its own non-main looper hands the lookup to the mr.t() executor and
            // blocks, still holding the monitor. It then returns the cached field, which throws if
            // the task did not store a manager. Threads with no looper, and the main thread, query
            // the system service directly.
            val looper = Looper.myLooper()
            if (looper != null && looper != Looper.getMainLooper()) {
                // Waits until the executor task has finished.
                val sync = jv0(0)
                mr.t().execute(a9(appContext, sync, 2.toByte()))
                sync.b()
                return audioManager!!
            }
            
            val systemService = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            audioManager = systemService
            return systemService!!
        }
        
        @JvmStatic
        fun defaultValueFor(type: z76): Any? {
            val rawClass = type.y
            val primitiveType = l90.v(rawClass)
            if (primitiveType != null) {
                return when (primitiveType) {
                    Int::class.javaPrimitiveType -> 0
                    Long::class.javaPrimitiveType -> 0L
                    Boolean::class.javaPrimitiveType -> false
                    Double::class.javaPrimitiveType -> 0.0
                    Float::class.javaPrimitiveType -> 0.0f
                    Byte::class.javaPrimitiveType -> 0.toByte()
                    Short::class.javaPrimitiveType -> 0.toShort()
                    Char::class.javaPrimitiveType -> '\u0000'
                    else -> {
                        ck.h(br3.g(primitiveType, StringBuilder("Class "), " is not a primitive type"))
                        null
                    }
                }
            }
            return when {
                type.s0() || type.C() -> bp2.NON_EMPTY
                rawClass == String::class.java -> ""
                type.v0(Date::class.java) -> Date(0L)
                // The calendar is created in the default time zone, but setting timeInMillis to 0
                // fixes the instant at the epoch.
                type.v0(Calendar::class.java) -> GregorianCalendar().apply {
                    timeInMillis = 0L
                }
                else -> null
            }
        }
        
        /**
         * The first call creates and stores the iterator in k2.f with that call's locale. Later
         * calls return the stored instance, whatever locale they pass.
         */
        @JvmStatic
        fun getWordIterator(locale: Locale): k2 {
            var iterator = k2.f
            if (iterator == null) {
                iterator = k2(1.toByte())
                iterator.d = BreakIterator.getWordInstance(locale)
                k2.f = iterator
            }
            return iterator
        }
        
        /**
         * Asks the descriptor first. A result other than -3, or a format whose a.f flag is off, is
         * returned as is. Otherwise a name map built by the o7 factory is cached in format.c.e,
         * keyed first by descriptor and then by tagKey, and the name is looked up there. -3 means
         * not found.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun findElementIndex(descriptor: yb5, format: zm2, name: String): Int {
            requireKind(format, descriptor)
            val index = descriptor.d(name)
            if (index != -3 || !format.a.f) return index
            val cache = format.c
            val factory = o7(descriptor, format, 27.toByte())
            val descriptorMaps = cache.e as ConcurrentHashMap<Any?, Any?>
            val map = descriptorMaps[descriptor] as Map<Any?, Any?>?
            val key = tagKey
            var names: Any? = map?.get(key)
            if (names == null) {
                // Build the name map once and cache it per descriptor.
                names = factory.invoke()
                var perDescriptor = descriptorMaps[descriptor]
                if (perDescriptor == null) {
                    // The per-descriptor map is created lazily with a small initial capacity,
                    // since only the tagKey entry is stored in it here.
                    perDescriptor = ConcurrentHashMap<Any?, Any?>(2)
                    descriptorMaps[descriptor] = perDescriptor
                }
                (perDescriptor as MutableMap<Any?, Any?>)[key] = names
            }
            // A name absent from the cached map falls back to -3, the same not-found value the
            // descriptor uses.
            return ((names as Map<Any?, Any?>)[name] as Int?) ?: -3
        }
        
        /**
         * Same lookup as findElementIndex, but -3 becomes a jc5 whose message names the descriptor
         * and the element, followed by suffix.
         */
        @JvmStatic
        fun requireElementIndex(descriptor: yb5, format: zm2, name: String, suffix: String): Int {
            val act = findElementIndex(descriptor, format, name)
            if (act == -3) {
                throw jc5(descriptor.a() + " does not contain element with name '" + name + "'" + suffix)
            }
            return act
        }
        
        /**
         * next() is called before hasNext(), so the iterator must hold at least one element. For
         * [1, 2, 3] the result is 3.
         */
        @JvmStatic
        fun lastOf(iterator: Iterator<*>): Any? {
            var result: Any?
            do {
                result = iterator.next()
            } while (iterator.hasNext())
            return result
        }
        
        /**
         * Maps an encoding code to a fixed bitrate: 7 gives 192000, while 6 and 18 share 768000,
         * and 8 and 30 share 2250000. Any unlisted code, such as 13, gives Int.MIN_VALUE + 1.
         */
        @JvmStatic
        fun defaultBitrate(encoding: Int): Int = when (encoding) {
            20 -> 63750
            30 -> 2250000
            5 -> 80000
            6 -> 768000
            7 -> 192000
            8 -> 2250000
            9 -> 40000
            10 -> 100000
            11 -> 16000
            12 -> 7000
            14 -> 3062500
            15 -> 8000
            16 -> 256000
            17 -> 336000
            18 -> 768000
            else -> Int.MIN_VALUE + 1
        }
        
        /**
         * The arithmetic shift keeps the sign, so toHighBits(packToHighBits(-2)) returns -2 and
         * the low 32 bits are ignored.
         */
        @JvmStatic
        fun toHighBits(l: Long): Int = (l shr 32).toInt()
    }
}
