/*
 * Builds layout modifier elements and chains each one onto the given yp3 through its d method, so
 * the helpers differ only in which element they append. Fill and wrap-content elements for the
 * common cases are built once and reused. The Defaults variants turn selected mask bits into
 * Float.NaN before building or delegating.
 */
package unnamed

object LayoutModifiers {

    /**
     * Shared fill elements with fraction 1.0 are reused instead of building a new element per
     * call.
     */
    @JvmField val fillWidth = hv1(yb1.Horizontal, 1.0f)
    @JvmField val fillHeight = hv1(yb1.Vertical, 1.0f)
    @JvmField val fillSize = hv1(yb1.Both, 1.0f)

    // Pre-built wrap-content elements for the default alignments
    @JvmField val horizontalStart = go6(yb1.Horizontal, u(12.toByte(), xi4.z), xi4.z)
    @JvmField val horizontalEnd = go6(yb1.Horizontal, u(12.toByte(), xi4.y), xi4.y)
    @JvmField val verticalTop = go6(yb1.Vertical, u(13.toByte(), xi4.w), xi4.w)
    @JvmField val verticalBottom = go6(yb1.Vertical, u(13.toByte(), xi4.v), xi4.v)

    @JvmStatic
    fun offset(factory: yp3, x: Float, y: Float): yp3 {
        return factory.d(lb6(x, y))
    }

    @JvmStatic
    fun fillMaxSize(factory: yp3): yp3 {
        return factory.d(fillSize)
    }

    @JvmStatic
    fun fillWidthFraction(factory: yp3, fraction: Float): yp3 {
        // A fraction of exactly 1.0 reuses fillWidth; 0.5, for example, builds a new horizontal
        // element with fraction 0.5.
        return factory.d(if (fraction == 1.0f) fillWidth else hv1(yb1.Horizontal, fraction))
    }

    @JvmStatic
    fun fillMaxWidth(factory: yp3): yp3 {
        return fillWidthFraction(factory, 1.0f)
    }

    @JvmStatic
    fun height(factory: yp3, height: Float): yp3 {
        // Height is passed as both the min and the max, so height(f, 40) builds the same element
        // as heightIn(f, 40, 40).
        return factory.d(dh5(0.0f, height, 0.0f, height, 5))
    }

    @JvmStatic
    fun heightIn(factory: yp3, min: Float, max: Float): yp3 {
        return factory.d(dh5(0.0f, min, 0.0f, max, 5))
    }

    // Bits of mask mark arguments that fall back to Float.NaN
    @JvmStatic
    fun heightInDefaults(factory: yp3, min: Float, max: Float, mask: Int): yp3 {
        // Mask 3 sets both bounds to NaN; mask 2 keeps min and replaces only max.
        return heightIn(
            factory,
            if ((mask and 1) != 0) Float.NaN else min,
            if ((mask and 2) != 0) Float.NaN else max
        )
    }

    @JvmStatic
    fun requiredSizeInDefaults(
        factory: yp3,
        minWidth: Float,
        minHeight: Float,
        maxWidth: Float,
        maxHeight: Float,
        mask: Int
    ): yp3 {
        // minWidth is used as given whatever the mask; bits 2, 4 and 8 replace minHeight, maxWidth
        // and maxHeight with NaN.
        val resolvedMinHeight = if ((mask and 2) != 0) Float.NaN else minHeight
        val resolvedMaxWidth = if ((mask and 4) != 0) Float.NaN else maxWidth
        val resolvedMaxHeight = if ((mask and 8) != 0) Float.NaN else maxHeight
        return factory.d(dh5(minWidth, resolvedMinHeight, resolvedMaxWidth, resolvedMaxHeight, false))
    }

    @JvmStatic
    fun squareSize(factory: yp3, length: Float): yp3 {
        // All four bounds equal length, so 16 yields a min and max width and height of 16.
        return factory.d(dh5(length, length, length, length, true))
    }

    @JvmStatic
    fun size(factory: yp3, width: Float, height: Float): yp3 {
        return factory.d(dh5(width, height, width, height, true))
    }

    @JvmStatic
    fun sizeIn(factory: yp3, minWidth: Float, minHeight: Float, maxWidth: Float, maxHeight: Float): yp3 {
        return factory.d(dh5(minWidth, minHeight, maxWidth, maxHeight, true))
    }

    @JvmStatic
    fun sizeInDefaults(factory: yp3, minWidth: Float, maxWidth: Float, mask: Int): yp3 {
        // minHeight is 48 unless mask bit 2 is set, in which case it is NaN; maxHeight is always
        // NaN.
        return sizeIn(factory, minWidth, if ((mask and 2) != 0) Float.NaN else 48.0f, maxWidth, Float.NaN)
    }

    @JvmStatic
    fun width(factory: yp3, width: Float): yp3 {
        return factory.d(dh5(width, 0.0f, width, 0.0f, 10))
    }

    @JvmStatic
    fun maxWidth(width: Float): yp3 {
        // Returns the element itself, without chaining it onto a factory, and with NaN as the
        // minimum width.
        return dh5(Float.NaN, 0.0f, width, 0.0f, 10)
    }

    @JvmStatic
    fun alignVertically(yp: yp3): yp3 {
        // With the fixed xi4.w alignment, the prebuilt verticalTop element is the one chained.
        val alignment = xi4.w
        return yp.d(
            if (alignment == alignment) verticalTop
            else if (alignment == xi4.v) verticalBottom
            else go6(yb1.Vertical, u(13.toByte(), alignment), alignment)
        )
    }

    @JvmStatic
    fun alignHorizontally(yp: yp3): yp3 {
        // With the fixed xi4.z alignment, the prebuilt horizontalStart element is the one chained.
        val alignment = xi4.z
        return yp.d(
            if (alignment == alignment) horizontalStart
            else if (alignment == xi4.y) horizontalEnd
            else go6(yb1.Horizontal, u(12.toByte(), alignment), alignment)
        )
    }
}
