/*
 * Draws a slider track in two parts, the part past the thumb in startStyle and the part before it
 * in endStyle, and then draws a tick at each step point. Sizes and points are packed into Long
 * values, with x in the high 32 bits and y in the low 32 bits, and are unpacked with
 * Float.fromBits. The thumb position comes from layout.fraction() mapped along the main axis,
 * which is the height when vertical and the width otherwise. The thumb's size is read from the
 * layout's offsets. Horizontal right-to-left layouts mirror x as width minus position. The
 * optional segmentDrawer gets a point near the far end of the track, and the last tick is then
 * skipped.
 */
package unnamed

import kotlin.ranges.ClosedFloatingPointRange

class SliderTickDrawer(
    val layout: SliderState,
    val startStyle: Long,
    val endStyle: Long,
    val inactiveColor: Long,
    val activeColor: Long,
    val tickSize: Float,
    val gap: Float,
    val segmentDrawer: ((DrawScope2, DelayValue) -> Unit)?,
    val tickDrawer: (DrawScope2, DelayValue, Color) -> Unit
    ) : (DrawScope2) -> Unit {
    override fun invoke(rf: DrawScope2) {
        val Y: Float
        // Y is half the cross-axis size when this check passes, and otherwise comes from
        // converting NaN to pixels.
        if (ApproxEquality.isEqual(Float.NaN, Float.NaN)) {
            val Y1: Float =
                if (layout.orientation == Orientation.Vertical) {
                    // For a vertical slider the cross axis is the width, which is held in the high
                    // 32 bits of the size.
                    val v: Float = Float.fromBits((rf.size() shr 32).toInt())
                    v
                } else {
                    val v: Float = Float.fromBits((rf.size() and 0xffffffffL).toInt())
                    v
                }
            Y = Y1 / 2.0F
        } else {
            Y = rf.toPx(Float.NaN)
        }
        val stepPoints: FloatArray = layout.stepPoints
        val active: Float = layout.fraction()
        val startHeightDp: Float = rf.intToDp(0)
        val startWidthDp: Float = rf.intToDp(0)
        val endHeightDp: Float = rf.intToDp(layout.offsetC.getIntValue())
        val endWidthDp: Float = rf.intToDp(layout.offsetD.getIntValue())
        // Y is turned into dp here and back into px at the gap line, so gap is in pixels.
        val startRadius: Float = rf.floatToDp(Y)
        val orientation: Orientation = layout.orientation
        val vertical: Boolean = orientation == Orientation.Vertical
        val isRtl: Boolean = rf.getLayoutDirection() == LayoutDirection.Rtl
        val invertDirection: Boolean = isRtl && !vertical
        val gap: Float = rf.toPx(startRadius)
        // The main-axis length is the height for a vertical slider and the width otherwise.
        val trackLength: Float =
            Float.fromBits(
                if (vertical) (rf.size() and 0xffffffffL).toInt() else (rf.size() shr 32).toInt()
            )
        val labelStartX: Float
        val labelStartY: Float
        val hasFullStart: Boolean = (0.0F == stepPoints.firstOrNull() || 0.0F == stepPoints.lastOrNull())
        // These use exact float equality, so the thumb counts as sitting on a step only when the
        // fraction matches the first or last step point exactly.
        val hasFullEnd: Boolean = (active == stepPoints.firstOrNull() || active == stepPoints.lastOrNull())
        val inset: Float = 0.0F + gap
        // With steps present and the thumb not on an end step, both ends are inset by gap; for
        // example, trackLength 200, gap 10 and active 0.25 give 180 × 0.25 + 10 = 55 instead of
        // 50.
        if (stepPoints.isEmpty() || hasFullEnd) {
            labelStartX = (trackLength - 0.0F) * active + 0.0F
        } else {
            labelStartX = (trackLength - 0.0F - gap * 2.0F) * active + 0.0F + gap
        }

        // Multiplying by zero makes this either 0 or gap.
        if (stepPoints.isEmpty() || hasFullStart) {
        labelStartY = (trackLength - 0.0F) * 0.0F + 0.0F
    } else {
        labelStartY = (trackLength - 0.0F - gap * 2.0F) * 0.0F + 0.0F + gap
    }

        val trackSafeRadius: Float = rf.toPx(this.gap)
        val safeStartRadius: Float
        val safeEndRadius: Float
        // Each radius is half the thumb's extent along the track plus tickPad; the start sizes are
        // 0, so safeStartRadius is just tickPad, and both radii are zero when tickSize does not
        // compare above zero.
        if (ApproxEquality.compare(tickSize, 0.0F) > 0) {
            val tickPad: Float = rf.toPx(tickSize)
            safeStartRadius =
                rf.toPx(if (vertical) startWidthDp else startHeightDp) / 2.0F + tickPad
            safeEndRadius =
                rf.toPx(if (vertical) endWidthDp else endHeightDp) / 2.0F + tickPad
        } else {
            safeEndRadius = 0.0F
            safeStartRadius = 0.0F
        }
        val position: Long = rf.center()
        val thumbCrossAxisCenter: Float =
            Float.fromBits((if (vertical) (position and 0xffffffffL) else (position shr 32)).toInt())
        val segment: ((DrawScope2, DelayValue) -> Unit)? = segmentDrawer
        // The part past the thumb is drawn only if room is left between the thumb's safe radius
        // and the track end less gap.
        if (labelStartX < trackLength - safeEndRadius - gap) {
            // Corner radii swap in right-to-left horizontal layouts, so the rounded end stays at
            // the visual far end.
            val roundedCornerStart: Float = if (invertDirection) gap else trackSafeRadius
            val roundedCornerEnd: Float = if (invertDirection) trackSafeRadius else gap
            val inactiveEnd: Float = labelStartX + safeEndRadius
            val inactiveLength: Float = trackLength - inactiveEnd
            // Points are packed as x in the high 32 bits and y in the low 32 bits.
            val segmentStart: Long =
                if (vertical) {
                    (0.0F).toRawBits().toLong().shl(32) or
                            ((inactiveEnd).toRawBits().toLong() and 0xffffffffL)
                } else if (!isRtl) {
                    (inactiveEnd).toRawBits().toLong().shl(32) or
                            ((0.0F).toRawBits().toLong() and 0xffffffffL)
                } else {
                    (0.0F).toRawBits().toLong().shl(32) or
                            ((0.0F).toRawBits().toLong() and 0xffffffffL)
                }

            // This is the opposite corner of the part past the thumb: the full cross-axis size,
            // with inactiveLength along the main axis, or the mirrored x when right-to-left.
            val antiKickback: Long =
                if (vertical) {
                    (Float.fromBits((rf.size() shr 32).toInt())).toRawBits().toLong().shl(32) or
                            ((inactiveLength).toRawBits().toLong() and 0xffffffffL)
                } else if (isRtl) {
                    (Float.fromBits((rf.size() shr 32).toInt()) - inactiveEnd).toRawBits().toLong().shl(32) or
                            ((Float.fromBits((rf.size() and 0xffffffffL).toInt())).toRawBits().toLong() and 0xffffffffL)
                } else {
                    (inactiveLength).toRawBits().toLong().shl(32) or
                            ((Float.fromBits((rf.size() and 0xffffffffL).toInt())).toRawBits().toLong() and 0xffffffffL)
                }

            TrackRenderer.drawTrack(
                rf,
                orientation,
                segmentStart,
                antiKickback,
                startStyle,
                roundedCornerStart,
                roundedCornerEnd
            )
            // This point sits on the center line, gap away from the far end of the track, which is
            // the left side when right-to-left.
            val segmentEnd: Long =
                if (vertical) {
                    (Float.fromBits((rf.center() shr 32).toInt())).toRawBits().toLong().shl(32) or
                            ((trackLength - gap).toRawBits().toLong() and 0xffffffffL)
                } else if (isRtl) {
                    (gap).toRawBits().toLong().shl(32) or
                            ((Float.fromBits((rf.center() and 0xffffffffL).toInt())).toRawBits().toLong() and 0xffffffffL)
                } else {
                    (trackLength - gap).toRawBits().toLong().shl(32) or
                            ((Float.fromBits((rf.center() and 0xffffffffL).toInt())).toRawBits().toLong() and 0xffffffffL)
                }

            if (segment != null) {
                segment(
                    rf,
                    DelayValue(segmentEnd)
                )
            }
        }
        // The part before the thumb stops safeEndRadius short of the thumb position.
        val inactiveCrossWidth: Float = labelStartX - safeEndRadius
        val trackEndWithThumbGap: Float =
            if (!invertDirection) gap else trackSafeRadius
        val stepLineGap: Float =
            if (invertDirection) gap else trackSafeRadius
        val stepLineLength: Float = if (invertDirection) inactiveCrossWidth else inactiveCrossWidth - 0.0F
        // The part before the thumb is skipped when it is no longer than its own corner radius.
        if (stepLineLength > trackEndWithThumbGap) {
            val stepLineStart: Long =
                if (vertical) {
                    (0.0F).toRawBits().toLong().shl(32) or
                            ((0.0F).toRawBits().toLong() and 0xffffffffL)
                } else if (isRtl) {
                    (Float.fromBits((rf.size() shr 32).toInt()) - inactiveCrossWidth).toRawBits().toLong().shl(32) or
                            ((0.0F).toRawBits().toLong() and 0xffffffffL)
                } else {
                    (0.0F).toRawBits().toLong().shl(32) or
                            ((0.0F).toRawBits().toLong() and 0xffffffffL)
                }

            val stepLineEnd: Long =
                if (vertical) {
                    (Float.fromBits((rf.size() shr 32).toInt())).toRawBits().toLong().shl(32) or
                            ((stepLineLength).toRawBits().toLong() and 0xffffffffL)
                } else if (isRtl) {
                    (inactiveCrossWidth).toRawBits().toLong().shl(32) or
                            ((Float.fromBits((rf.size() and 0xffffffffL).toInt())).toRawBits().toLong() and 0xffffffffL)
                } else {
                    (stepLineLength).toRawBits().toLong().shl(32) or
                            ((Float.fromBits((rf.size() and 0xffffffffL).toInt())).toRawBits().toLong() and 0xffffffffL)
                }

            TrackRenderer.drawTrack(
                rf,
                orientation,
                stepLineStart,
                stepLineEnd,
                endStyle,
                trackEndWithThumbGap,
                stepLineGap
            )
        }

        // Ticks are spread from inset to trackLength minus gap, matching the inset used for the
        // thumb position.
        val labelEndO: Float = trackLength - gap
        val stepLineRange: ClosedFloatingPointRange<Float> = 0.0F..inactiveCrossWidth
        val inactiveHeightRange: ClosedFloatingPointRange<Float> =
            thumbCrossAxisCenter - safeEndRadius..thumbCrossAxisCenter + safeEndRadius
        val startHeightRange: ClosedFloatingPointRange<Float> =
            labelStartY - safeStartRadius..labelStartY + safeStartRadius
        // Ticks inside this band around the thumb are not drawn, so none overlaps it.
        val activeWidthRange: ClosedFloatingPointRange<Float> =
            labelStartX - safeEndRadius..labelStartX + safeEndRadius
        for ((i, tagView) in stepPoints.withIndex()) {
            // When a segment drawer is present, the last step point is left to it and gets no
            // tick.
            if (segment != null) {
                if (i == stepPoints.size - 1){continue}
            }
            // For example, inset 10, end 190 and a step point of 0.5 give 100.
            val start: Float = InterpolationKt.lerp(inset, labelEndO, tagView)
            if (activeWidthRange.contains(start)) continue
            val trackWidthMid: Long =
                if (vertical) {
                    (Float.fromBits((rf.center() shr 32).toInt())).toRawBits().toLong().shl(32) or
                            ((start).toRawBits().toLong() and 0xffffffffL)
                } else if (isRtl) {
                    (Float.fromBits((rf.size() shr 32).toInt()) - start).toRawBits().toLong().shl(32) or
                            ((Float.fromBits((rf.center() and 0xffffffffL).toInt())).toRawBits().toLong() and 0xffffffffL)
                } else {
                    (start).toRawBits().toLong().shl(32) or
                            ((Float.fromBits((rf.center() and 0xffffffffL).toInt())).toRawBits().toLong() and 0xffffffffL)
                }

            val midPoint: DelayValue = DelayValue(trackWidthMid)
            // Ticks up to the start of the thumb's safe band take activeColor, and the rest take
            // inactiveColor.
            val color: Color =
                Color(if (stepLineRange.contains(start)) activeColor else inactiveColor)

            tickDrawer(rf, midPoint, color)
        }
    }
}
