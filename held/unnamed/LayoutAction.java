package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LayoutAction implements Function1 {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int index;

    /**
     * Row-placement constructor: the height goes into the int slot, which the row branch later
     * uses as the cross-axis space for alignment.
     */
    public LayoutAction(TimelineItem[] placeables, RowMeasurePolicy policy, int height, int[] offsets) {
        this.kind = (byte) 2;
        this.first = placeables;
        this.second = policy;
        this.index = height;
        this.third = offsets;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = 0;
        byte b = this.kind;
        Object obj2 = this.third;
        int i2 = this.index;
        Object obj3 = this.second;
        Object obj4 = this.first;
        TextLayoutResult textLayoutResult = null;
        switch (b) {
            case 0:
                DerivedState derivedState = (DerivedState) obj4;
                StateRecord readable = (StateRecord) obj3;
                ObservationMap obsMap = (ObservationMap) obj2;
                // Reading the derived state itself is treated as an error; other reads that are
                // not ReadObservation are ignored.
                if (obj != derivedState) {
                    if (!(obj instanceof ReadObservation)) {
                        return Unit.INSTANCE;
                    }
                    // Stores the smaller of the new value and any earlier one. With version 10 and
                    // stored int 3 the candidate is 7, so an existing 5 stays 5. A missing entry
                    // becomes 7 because the lookup then yields Integer.MAX_VALUE.
                    int i3 = readable.version - i2;
                    int iIndexOf = obsMap.indexOf(obj);
                    obsMap.set(Math.min(i3, iIndexOf >= 0 ? obsMap.values[iIndexOf] : Integer.MAX_VALUE), obj);
                    return Unit.INSTANCE;
                }
                // Logger2.error receives the message; if that call returns, invoke returns null
                // instead of Unit.
                Logger2.error("A derived state calculation cannot read itself");
                return null;
            case 1:
                HorizontalScrollLayoutModifier horizontalScrollLayoutModifier = (HorizontalScrollLayoutModifier) obj4;
                MeasureScope measureScope = (MeasureScope) obj3;
                TimelineItem timelineItem = (TimelineItem) obj2;
                TimelineRenderer timelineRenderer = (TimelineRenderer) obj;
                int cursorOffset = horizontalScrollLayoutModifier.cursorOffset;
                ScrollerPosition scrollerPosition = horizontalScrollLayoutModifier.scrollerPosition;
                TransformedText transformedText = horizontalScrollLayoutModifier.transformedText;
                TextLayoutResultHolder resultHolder = (TextLayoutResultHolder) horizontalScrollLayoutModifier.textLayoutResultProvider.invoke();
                // The provider may yield no holder, in which case a null layout result is passed
                // on to the cursor computation.
                if (resultHolder != null) {
                    textLayoutResult = resultHolder.value;
                }
                CursorRect cursorRect = Updater.computeCursorRect(timelineRenderer, cursorOffset, transformedText, textLayoutResult, measureScope.getLayoutDirection() == LayoutDirection.Rtl, timelineItem.id);
                scrollerPosition.update(Orientation.Horizontal, cursorRect, i2, timelineItem.id);
                // Places the item shifted by the negated, rounded scroll offset, so an offset of
                // 12.6 puts it at -13.
                TimelineRenderer.placeItem(timelineRenderer, timelineItem, Math.round(-scrollerPosition.offsetState.getValue()), 0);
                break;
            default:
                TimelineItem[] timelineItemArr = (TimelineItem[]) obj4;
                TimelineRenderer timelineRenderer2 = (TimelineRenderer) obj;
                int length = timelineItemArr.length;
                int i4 = 0;
                // The index into the offsets array advances in step with the item index, so item k
                // takes offsets[k] as its first coordinate.
                while (i < length) {
                    TimelineItem timelineItem2 = timelineItemArr[i];
                    int i6 = i4 + 1;
                    timelineItem2.getClass();
                    Object align = timelineItem2.getParentData();
                    // Items whose parent data is not an AlignmentHolder fall back to the policy's
                    // vertical alignment.
                    HorizontalCrossAxisAlignment alignment = (align instanceof AlignmentHolder ? (AlignmentHolder) align : null) != null ? ((AlignmentHolder) align).alignment : null;
                    // Per-item alignment wins over the policy's vertical alignment
                    TimelineRenderer.setItemPosition(timelineRenderer2, timelineItem2, ((int[]) obj2)[i4], alignment != null ? alignment.alignCrossAxis(i2, timelineItem2.size, LayoutDirection.Ltr) : ((RowMeasurePolicy) obj3).verticalAlignment.align(timelineItem2.size, i2));
                    i++;
                    i4 = i6;
                }
                break;
        }
        return Unit.INSTANCE;
    }

    public LayoutAction(Object obj, Object obj2, Object obj3, int i, byte b) {
        this.kind = b;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.index = i;
    }
}
