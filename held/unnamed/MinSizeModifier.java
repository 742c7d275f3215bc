/*
 * Layout modifier that enforces a minimum width and height; each is converted to pixels through
 * the density scope, and NaN turns the minimum off on that axis. measure raises a zero incoming
 * minimum to the converted minimum, capped at the incoming maximum, then measures the child and
 * lays it out at the child's size. Each intrinsic query returns the child's own value raised to
 * the converted minimum.
 */
package unnamed;

public final class MinSizeModifier extends ModifierNodeBase implements MeasuringNode {

    /**
     * NaN turns the minimum off for that axis.
     */
    public float minWidth;
    public float minHeight;

    @Override
    public final int minIntrinsicWidth(ReaderState readerState, MeasurableChild measurable, int i) {
        int i2;
        int minIntrinsicWidth = measurable.minIntrinsicWidth(i);
        if (!Float.isNaN(this.minWidth)) {
            i2 = readerState.toPx(this.minWidth);
        } else {
            i2 = 0;
        }
        // For example, a child of 40 px with a 56 px minimum gives 56. An unset minimum counts as
        // 0, so the child's value wins.
        return minIntrinsicWidth < i2 ? i2 : minIntrinsicWidth;
    }

    @Override
    public final MeasuredLayout measure(MeasuringScope density, MeasurableChild measurable, long j) {
        int i;
        int i2;
        // Applies only when the incoming minimum height is 0; an existing nonzero minimum is kept
        // as it is.
        if (!Float.isNaN(this.minHeight) && ConstraintValues.minHeightOf(j) == 0) {
            int i6 = density.toPx(this.minHeight);
            int maxHeightOf = ConstraintValues.maxHeightOf(j);
            // Clamped to the range 0..maxHeight. For example, a 48 px minimum under a 30 px
            // maximum becomes 30, so the new minimum never exceeds the maximum.
            if (i6 < 0) {
                i6 = 0;
            }
            if (i6 <= maxHeightOf) {
                maxHeightOf = i6;
            }
            i = maxHeightOf;
        } else {
            i = ConstraintValues.minHeightOf(j);
        }
        int maxHeightOf2 = ConstraintValues.maxHeightOf(j);
        if (!Float.isNaN(this.minWidth) && ConstraintValues.minWidthOf(j) == 0) {
            int i7 = density.toPx(this.minWidth);
            int maxWidthOf = ConstraintValues.maxWidthOf(j);
            if (i7 < 0) {
                i7 = 0;
            }
            if (i7 <= maxWidthOf) {
                maxWidthOf = i7;
            }
            i2 = maxWidthOf;
        } else {
            i2 = ConstraintValues.minWidthOf(j);
        }
        int maxWidthOf2 = ConstraintValues.maxWidthOf(j);
        // Only the minimums change and the incoming maximums pass through unchanged, in the order
        // min height, max height, min width, max width.
        long create = ConstraintsFactory.create(i, maxHeightOf2, i2, maxWidthOf2);
        TimelineItem placeable = measurable.measureChild(create);
        int i8 = placeable.width;
        int i9 = placeable.height;
        // The layout size equals the child's measured size.
        return MeasuringScope.layout(density, i8, i9, new PlacementBlock(placeable, (byte) 8));
    }

    @Override
    public final int minIntrinsicHeight(ReaderState readerState, MeasurableChild measurable, int i) {
        int i2;
        int minIntrinsicHeight = measurable.minIntrinsicHeight(i);
        if (!Float.isNaN(this.minHeight)) {
            i2 = readerState.toPx(this.minHeight);
        } else {
            i2 = 0;
        }
        return minIntrinsicHeight < i2 ? i2 : minIntrinsicHeight;
    }

    @Override
    public final int maxIntrinsicWidth(ReaderState readerState, MeasurableChild measurable, int i) {
        int i2;
        int maxIntrinsicWidth = measurable.maxIntrinsicWidth(i);
        if (!Float.isNaN(this.minWidth)) {
            i2 = readerState.toPx(this.minWidth);
        } else {
            i2 = 0;
        }
        return maxIntrinsicWidth < i2 ? i2 : maxIntrinsicWidth;
    }

    @Override
    public final int maxIntrinsicHeight(ReaderState readerState, MeasurableChild measurable, int i) {
        int i2;
        int maxIntrinsicHeight = measurable.maxIntrinsicHeight(i);
        if (!Float.isNaN(this.minHeight)) {
            i2 = readerState.toPx(this.minHeight);
        } else {
            i2 = 0;
        }
        return maxIntrinsicHeight < i2 ? i2 : maxIntrinsicHeight;
    }
}
