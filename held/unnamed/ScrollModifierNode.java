/*
 * Lets its child be larger than the space offered along one axis and records how far it overflows,
 * so that a ScrollState can drive scrolling. measure lifts the bound on the scroll axis, clamps
 * the reported size to the incoming constraints and writes the overflow, viewport and content
 * sizes into the shared state. applySemantics marks the node scrollable and attaches a
 * ScrollAction for the axis chosen by vertical.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KProperty;

public final class ScrollModifierNode extends ModifierNode implements MeasureModifier, SemanticsModifier {
    public boolean vertical;
    public ScrollState state;

    @Override
    public final void applySemantics(MessageBuilder messageBuilder) {
        KProperty[] properties = MessageTemplates.properties;
        NodeKey nodeKey = MessageKeys.scrollableContainer;
        KProperty[] templateProperties = MessageTemplates.properties;
        KProperty property = templateProperties[6];
        Boolean valueOf = Boolean.TRUE;
        nodeKey.getClass();
        messageBuilder.set(nodeKey, valueOf);
        // The two ViewSizeProvider instances differ only by their mode byte. One ScrollAction
        // built from them goes under whichever axis key applies.
        ScrollAction scrollAction = new ScrollAction(new ViewSizeProvider(this, (byte) 0), new ViewSizeProvider(this, (byte) 1));
        if (this.vertical) {
            NodeKey nodeKey2 = MessageKeys.verticalScroll;
            KProperty property2 = templateProperties[13];
            nodeKey2.getClass();
            messageBuilder.set(nodeKey2, scrollAction);
            return;
        }
        NodeKey nodeKey3 = MessageKeys.horizontalScroll;
        KProperty property3 = templateProperties[12];
        nodeKey3.getClass();
        messageBuilder.set(nodeKey3, scrollAction);
    }

    @Override
    public final int minIntrinsicHeight(ReaderState reader, IntrinsicMeasurable measurable, int height) {
        // When horizontal, the size passed down is replaced by Integer.MAX_VALUE before the child
        // is asked.
        if (!this.vertical) {
            height = Integer.MAX_VALUE;
        }
        return measurable.minIntrinsicHeight(height);
    }

    @Override
    public final int minIntrinsicWidth(ReaderState reader, IntrinsicMeasurable measurable, int width) {
        if (!this.vertical) {
            width = Integer.MAX_VALUE;
        }
        return measurable.minIntrinsicWidth(width);
    }

    @Override
    public final int maxIntrinsicHeight(ReaderState reader, IntrinsicMeasurable measurable, int height) {
        // When vertical, the child is queried with Integer.MAX_VALUE instead of the given size.
        return measurable.maxIntrinsicHeight(this.vertical ? Integer.MAX_VALUE : height);
    }

    @Override
    public final int maxIntrinsicWidth(ReaderState reader, IntrinsicMeasurable measurable, int width) {
        return measurable.maxIntrinsicWidth(this.vertical ? Integer.MAX_VALUE : width);
    }

    @Override
    public final LayoutResult measure(Density density, IntrinsicMeasurable measurable, long constraints) {
        ActionDispatcher.checkConstraints(constraints, this.vertical ? Orientation.Vertical : Orientation.Horizontal);
        int maxHeight = this.vertical ? Integer.MAX_VALUE : Constraints.getMaxHeight(constraints);
        // The child's minimums drop to 0 and its maximum along the scroll axis becomes
        // Integer.MAX_VALUE, so it may measure larger than the viewport.
        TimelineItem placeable = measurable.measure(Constraints.copy(constraints, 0, this.vertical ? Constraints.getMaxWidth(constraints) : Integer.MAX_VALUE, 0, maxHeight, 5));
        int width = RangesKt.coerceAtMost(placeable.width, Constraints.getMaxWidth(constraints));
        int height = RangesKt.coerceAtMost(placeable.height, Constraints.getMaxHeight(constraints));
        // Overflow on the scroll axis: a child 1500 tall measured under a 1000 maximum gives
        // height 1000 and overflow 500.
        int overflow = placeable.height - height;
        int horizontalOverflow = placeable.width - width;
        if (!this.vertical) {
            overflow = horizontalOverflow;
        }
        ScrollState scrollState = this.state;
        IntState maxValue = scrollState.maxValue;
        IntState value = scrollState.value;
        maxValue.setInt(overflow);
        // clamp the current value without recording a state read
        StateSnapshot snapshot = Updater.current();
        Function1 readObserver;
        if (snapshot != null) {
            readObserver = snapshot.getReadObserver();
        } else {
            readObserver = null;
        }
        // Inside this block, reading value does not register a dependency. The finally restores
        // the previous snapshot state even if clamping throws.
        StateSnapshot previous = Updater.enterNonObservable(snapshot);
        try {
            if (value.getInt() > overflow) {
                value.setInt(overflow);
            }
        } finally {
            Updater.exitNonObservable(snapshot, previous, readObserver);
        }
        this.state.viewportSize.setInt(this.vertical ? height : width);
        this.state.contentSize.setInt(this.vertical ? placeable.height : placeable.width);
        // pendingLayout is set false only after all sizes for this pass are written.
        this.state.pendingLayout.setValue(Boolean.FALSE);
        return Density.layout(density, width, height, new MultiActionFunction2(this, overflow, placeable, (byte) 2));
    }
}
