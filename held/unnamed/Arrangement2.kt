/*
 * Bundles many small behaviours in one class whose constructor byte kind picks each method's
 * branch, from packed scale factors and child placement to equality checks and layout creation.
 * The companion holds prebuilt instances per kind and fixed bias constants. SuiteName.INSTANCES is
 * a shared registry that registerSuite overwrites directly and suiteForJavaName fills lazily under
 * a lock. The other companion helpers build ImmutableBytes from hex, UTF-8 text or a copied array.
 */
package unnamed

import kotlin.math.max

/**
 * One shared implementation behind several strategy instances; [kind] selects
 * which behaviour each method uses.
 */
class SharedStrategies(@JvmField val kind: Byte) :
    ScaleComputer, EqualityPolicy, PolicyContract, StrategyContract, HorizontalArrangement,
    VerticalArrangement, ChangeDetector, LayoutFactory, StateResetter {

    /**
     * Identical for every kind: it hands the whole reset to the state's own clear.
     */
    override fun reset(state: ResettableState) {
        state.clear()
    }

    /**
     * Both branches yield 0, so spacing is zero whatever the kind.
     */
    override val spacing: Float
        get() = when (kind.toInt()) {
            15 -> 0.0f
            else -> 0.0f
        }

    // Sizes are two floats packed into a long: width in the high bits, height in the low bits.
    override fun computeScaleFactor(srcSize: Long, dstSize: Long): Long {
        when (kind.toInt()) {
            21 -> {
                // Kind 21 takes the larger of the width and height ratios, so the scaled source
                // covers the destination: a 100x50 source into 200x200 gives ratios 2 and 4, hence
                // 4.
                val scale = max(
                    Float.fromBits((dstSize shr 32).toInt()) / Float.fromBits((srcSize shr 32).toInt()),
                    Float.fromBits((dstSize and 0xffffffffL).toInt())
                        / Float.fromBits((srcSize and 0xffffffffL).toInt()),
                )
                // The one scale goes into both halves, and masking the low half stops sign
                // extension of the raw bits from overwriting the high half.
                return (scale.toRawBits().toLong() shl 32) or (scale.toRawBits().toLong() and 0xffffffffL)
            }
            else -> {
                // A source that already fits keeps scale 1, a larger one is scaled down to fit.
                val scale = if (Float.fromBits((srcSize shr 32).toInt()) <= Float.fromBits((dstSize shr 32).toInt())
                    && Float.fromBits((srcSize and 0xffffffffL).toInt())
                    <= Float.fromBits((dstSize and 0xffffffffL).toInt())
                ) {
                    1.0f
                } else {
                    ScaleMath.fitScale(srcSize, dstSize)
                }
                return (scale.toRawBits().toLong() shl 32) or (scale.toRawBits().toLong() and 0xffffffffL)
            }
        }
    }

    /**
     * Reports every pair as changed, whatever the arguments.
     */
    override fun isUnchanged(a: Any?, b: Any?): Boolean = false

    override fun equivalent(a: Any?, b: Any?): Boolean = a == b

    override fun createLayout(args: ComponentArgs): LayoutResult =
        DefaultLayout(args.first, args.second, args.third, args.fourth, args.fifth)

    /**
     * Kind 15 centres the children and every other kind spaces them evenly; the final flag is true
     * only for a non-Ltr direction.
     */
    override fun arrange(
        density: Density,
        totalSize: Int,
        sizes: IntArray,
        layoutDirection: LayoutDirection,
        outPositions: IntArray
    ) {
        when (kind.toInt()) {
            15 -> if (layoutDirection == LayoutDirection.Ltr) {
                LayoutArrangements.arrangeCenter(totalSize, sizes, outPositions, false)
            } else {
                LayoutArrangements.arrangeCenter(totalSize, sizes, outPositions, true)
            }
            else -> if (layoutDirection == LayoutDirection.Ltr) {
                LayoutArrangements.arrangeSpaceEvenly(totalSize, sizes, outPositions, false)
            } else {
                LayoutArrangements.arrangeSpaceEvenly(totalSize, sizes, outPositions, true)
            }
        }
    }

    /**
     * Same kind split as the directional overload, but with no direction the flag is always false.
     */
    override fun arrange(totalSize: Int, density: Density, sizes: IntArray, outPositions: IntArray) {
        when (kind.toInt()) {
            15 -> LayoutArrangements.arrangeCenter(totalSize, sizes, outPositions, false)
            else -> LayoutArrangements.arrangeSpaceEvenly(totalSize, sizes, outPositions, false)
        }
    }

    /** Looks up a suite by name, also trying the other of the "TLS_" / "SSL_" prefixes. */
    @Synchronized
    fun suiteForJavaName(javaName: String): SuiteName {
        // On a miss it retries with the TLS_/SSL_ prefix swapped. What is found or newly made is
        // then cached under the requested name, so both spellings can end up sharing one suite.
        val instances = SuiteName.INSTANCES
        var suite = instances[javaName]
        if (suite == null) {
            suite = instances[
                if (javaName.startsWith("TLS_")) "SSL_" + javaName.substring(4)
                else if (javaName.startsWith("SSL_")) "TLS_" + javaName.substring(4)
                else javaName
            ]
            if (suite == null) {
                suite = SuiteName(javaName)
            }
            instances[javaName] = suite
        }
        return suite
    }

    /**
     * Only kinds 12, 15, 16 and 20 get a fixed name; others fall back to the default object
     * string.
     */
    override fun toString(): String = when (kind.toInt()) {
        12 -> "StructuralEqualityPolicy"
        15 -> "Arrangement#Center"
        16 -> "Arrangement#SpaceEvenly"
        20 -> "Empty"
        else -> super.toString()
    }

    companion object {
        @Volatile
        @JvmField
        var driveServiceHelper: LayerRef? = null

        /**
         * The first value is -1, 0 or 1 for START, CENTER or END in the name, and the second is
         * the same for TOP, CENTER or BOTTOM.
         */
        @JvmField val TOP_START = BiasPair(-1.0f, -1.0f)
        @JvmField val TOP_CENTER = BiasPair(0.0f, -1.0f)
        @JvmField val TOP_END = BiasPair(1.0f, -1.0f)
        @JvmField val CENTER_START = BiasPair(-1.0f, 0.0f)
        @JvmField val CENTER = BiasPair(0.0f, 0.0f)
        @JvmField val CENTER_END = BiasPair(1.0f, 0.0f)
        @JvmField val BOTTOM_START = BiasPair(-1.0f, 1.0f)
        @JvmField val BOTTOM_CENTER = BiasPair(0.0f, 1.0f)
        @JvmField val BOTTOM_END = BiasPair(1.0f, 1.0f)
        @JvmField val TOP = VerticalBias(-1.0f)
        @JvmField val CENTER_VERTICALLY = VerticalBias(0.0f)
        @JvmField val BOTTOM = VerticalBias(1.0f)
        @JvmField val START = HorizontalBias(-1.0f)
        @JvmField val CENTER_HORIZONTALLY = HorizontalBias(0.0f)
        @JvmField val END = HorizontalBias(1.0f)
        /**
         * No SharedStrategies instance here has kind 15 or 21, so all take the else branches of
         * computeScaleFactor and arrange.
         */
        @JvmField val STRATEGY_KIND_2 = SharedStrategies(2)
        @JvmField val HANDLERS_KIND_5 = SharedHandlers(5)
        @JvmField val HANDLERS_KIND_6 = SharedHandlers(6)
        @JvmField val HANDLERS_KIND_7 = SharedHandlers(7)
        @JvmField val HANDLERS_KIND_8 = SharedHandlers(8)
        @JvmField val CALLBACKS_KIND_19 = SharedCallbacks(19)
        @JvmField val OPTIONS_0 = SharedOptions(0)
        @JvmField val OPTIONS_1 = SharedOptions(1)
        @JvmField val OPTIONS_2 = SharedOptions(2)
        @JvmField val STRATEGY_KIND_4 = SharedStrategies(4)
        @JvmField val STRATEGY_KIND_5 = SharedStrategies(5)
        @JvmField val STRATEGY_KIND_6 = SharedStrategies(6)
        @JvmField val STRATEGY_KIND_7 = SharedStrategies(7)
        @JvmField val STRATEGY_KIND_8 = SharedStrategies(8)
        @JvmField val STRATEGY_KIND_9 = SharedStrategies(9)
        @JvmField val STRATEGY_KIND_10 = SharedStrategies(10)
        @JvmField val RULES_KIND_15 = SharedRules(15)
        @JvmField val RULES_KIND_16 = SharedRules(16)
        @JvmField val RULES_KIND_17 = SharedRules(17)
        @JvmField val RULES_KIND_18 = SharedRules(18)
        @JvmField val STRUCTURAL_EQUALITY_POLICY = SharedStrategies(12)
        @JvmField val RULES_KIND_24 = SharedRules(24)

        @JvmStatic
        fun decodeHex(hex: String): ImmutableBytes {
            // An odd length throws IllegalArgumentException before any digit is read; an empty
            // string passes and gives zero bytes.
            require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
            val byteCount = hex.length / 2
            val result = ByteArray(byteCount)
            for (i in 0 until byteCount) {
                // Each pair forms one byte with the first digit as the high nibble: digits 1 and
                // 15 give 31, and sums above 127 wrap negative.
                val high = HexDigits.decodeDigit(hex[i * 2]) shl 4
                result[i] = (HexDigits.decodeDigit(hex[i * 2 + 1]) + high).toByte()
            }
            return ImmutableBytes(result)
        }

        @JvmStatic
        fun encodeUtf8(text: String): ImmutableBytes {
            val bytes = ImmutableBytes(text.toByteArray(Charsets.UTF_8))
            // Records the source text on the result next to its encoded bytes.
            bytes.utf8 = text
            return bytes
        }

        @JvmStatic
        fun registerSuite(javaName: String): SuiteName {
            // Unlike suiteForJavaName, this always makes a new suite and replaces any entry
            // already stored under the name.
            val suite = SuiteName(javaName)
            SuiteName.INSTANCES[javaName] = suite
            return suite
        }

        @JvmStatic
        fun copyOf(data: ByteArray): ImmutableBytes {
            val byteCount = data.size
            RangeChecks.checkOffsetAndCount(data.size.toLong(), 0L, byteCount.toLong())
            // copyOfRange gives a fresh array, so later writes to data do not reach the result.
            return ImmutableBytes(data.copyOfRange(0, byteCount))
        }
    }
}
