/*
 * Computes a popup's offset by trying horizontal candidates and then vertical candidates in a
 * fixed order. Each candidate derives one coordinate from the anchor bounds, window size and popup
 * size. The first candidate that keeps the popup inside the window wins; the vertical test also
 * keeps it inside a margin. Otherwise the last candidate is used. All sizes and positions are
 * packed Longs, with x or width in the high 32 bits and y or height in the low 32 bits. The
 * positioners are built once in init from contentOffset, and each result is reported to the
 * callback before it is returned.
 */
package unnamed

/**
 * Positions a dropdown popup next to its anchor. Anchor-aligned
 * placements are tried first; the last, window-aligned candidate is the
 * fallback when the popup would overflow the window.
 */
class DropdownMenuPositionProvider(
    val contentOffset: Long,
    val density: LayoutNodeRef,
    val onPositionCalculated: PositionCallback,
) : PopupPositioner {

    /**
     * Set to 48 rounded to pixels by density. It is used both as the margin of the window-aligned
     * vertical candidates and as the bound in the vertical fit test.
     */
    val verticalMargin: Int = density.roundToPx(48.0f)

    val startToAnchorStart: HorizontalMenuPositioner
    val endToAnchorEnd: HorizontalMenuPositioner
    val startToWindowStart: HorizontalAlignmentPosition
    val endToWindowEnd: HorizontalAlignmentPosition
    val topToAnchorBottom: VerticalMenuPositioner
    val bottomToAnchorTop: VerticalMenuPositioner
    val centerToAnchorTop: VerticalMenuPositioner
    val topToWindowTop: VerticalAlignmentWithMargin
    val bottomToWindowBottom: VerticalAlignmentWithMargin

    init {
        // contentOffset packs two float bit patterns, x in the high 32 bits and y in the low 32
        // bits. Each is rounded to whole pixels before being given to the anchor-relative
        // positioners.
        val offsetX = density.roundToPx(Float.fromBits((contentOffset shr 32).toInt()))
        startToAnchorStart = HorizontalMenuPositioner(ComposeDefaults.start, ComposeDefaults.start, offsetX)
        endToAnchorEnd = HorizontalMenuPositioner(ComposeDefaults.end, ComposeDefaults.end, offsetX)
        startToWindowStart = HorizontalAlignmentPosition(BaseItem.start)
        endToWindowEnd = HorizontalAlignmentPosition(BaseItem.end)
        val offsetY = density.roundToPx(Float.fromBits((contentOffset and 0xffffffffL).toInt()))
        topToAnchorBottom = VerticalMenuPositioner(ComposeDefaults.top, ComposeDefaults.bottom, offsetY)
        bottomToAnchorTop = VerticalMenuPositioner(ComposeDefaults.bottom, ComposeDefaults.top, offsetY)
        centerToAnchorTop = VerticalMenuPositioner(ComposeDefaults.centerVertically, ComposeDefaults.top, offsetY)
        topToWindowTop = VerticalAlignmentWithMargin(ComposeDefaults.top, verticalMargin)
        bottomToWindowBottom = VerticalAlignmentWithMargin(ComposeDefaults.bottom, verticalMargin)
    }

    override fun calculatePosition(
        anchorBounds: AnchorBounds,
        windowSize: Long,
        layoutDirection: LayoutDirection,
        popupSize: Long,
    ): Long {
        val anchorX = (anchorBounds.position() shr 32).toInt()
        val windowWidth = (windowSize shr 32).toInt()
        // The window-aligned fallback hugs the nearer side. With a window width of 1080, an
        // anchorX of 300 is below 540, so the start edge is chosen.
        val windowAlignedHorizontal: HorizontalPositioner =
            if (anchorX < windowWidth / 2) startToWindowStart else endToWindowEnd
        val horizontalMenuPositioner: List<HorizontalPositioner> =
            listOf(startToAnchorStart, endToAnchorEnd, windowAlignedHorizontal)

        var horizontalPosition = 0
        // A candidate fits when it is not negative and its right edge stays within windowWidth.
        // For example, a popupWidth of 400 at 800 ends at 1200, which is over 1080, so the next
        // candidate is tried.
        for (index in horizontalMenuPositioner.indices) {
            val popupWidth = (popupSize shr 32).toInt()
            horizontalPosition =
                horizontalMenuPositioner[index].position(
                    anchorBounds,
                    windowSize,
                    popupWidth,
                    layoutDirection,
                )
            // && binds tighter than ||, so the last candidate is accepted without any fit test.
            if (
                index == horizontalMenuPositioner.lastIndex ||
                    horizontalPosition >= 0 && popupWidth + horizontalPosition <= windowWidth
            ) {
                break
            }
        }

        val anchorY = (anchorBounds.position() and 0xffffffffL).toInt()
        val windowHeight = (windowSize and 0xffffffffL).toInt()
        val windowAlignedVertical: VerticalPositioner =
            if (anchorY < windowHeight / 2) topToWindowTop else bottomToWindowBottom
        val verticalMenuPositioner: List<VerticalPositioner> =
            listOf(topToAnchorBottom, bottomToAnchorTop, centerToAnchorTop, windowAlignedVertical)

        var verticalPosition = 0
        // The vertical test keeps both edges inside verticalMargin. With windowHeight 2000 and
        // margin 144, a candidate of 1800 with popupHeight 300 ends at 2100, which is over 1856,
        // so it is rejected.
        for (index in verticalMenuPositioner.indices) {
            val popupHeight = (popupSize and 0xffffffffL).toInt()
            val candidate = verticalMenuPositioner[index].position(anchorBounds, windowSize, popupHeight)
            if (
                index == verticalMenuPositioner.lastIndex ||
                    candidate >= verticalMargin &&
                    popupHeight + candidate <= windowHeight - verticalMargin
            ) {
                verticalPosition = candidate
                break
            }
        }

        // The vertical value is masked to 32 bits, so a negative y cannot set bits in the high,
        // horizontal half.
        val position = (horizontalPosition.toLong() shl 32) or (verticalPosition.toLong() and 0xffffffffL)
        // The callback receives the final rectangle, built from the chosen position and popupSize,
        // before the position is returned.
        onPositionCalculated.invoke(anchorBounds, IntRects.fromOffsetAndSize(position, popupSize))
        return position
    }

    /**
     * Only the constructor values and verticalMargin are compared, because every positioner is
     * derived from them. hashCode mixes the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is DropdownMenuPositionProvider &&
            contentOffset == other.contentOffset &&
            density == other.density &&
            verticalMargin == other.verticalMargin &&
            onPositionCalculated == other.onPositionCalculated
    }

    override fun hashCode(): Int {
        var result = contentOffset.hashCode() * 31
        result = (density.hashCode() + result) * 31
        result = (verticalMargin + result) * 31
        return onPositionCalculated.hashCode() + result
    }

    override fun toString(): String =
        "DropdownMenuPositionProvider(contentOffset=" + DpOffsetText.describe(contentOffset) +
            ", density=" + density + ", verticalMargin=" + verticalMargin +
            ", onPositionCalculated=" + onPositionCalculated + ")"
}
