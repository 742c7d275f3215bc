/*
 * Three shared measure policies selected by a kind byte. MAX measures every child with the
 * incoming constraints and takes the largest allowed size. MIN and FIXED measure no children and
 * take the smallest allowed size; they differ only in the placement callbacks they pass to layout.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class LayoutMeasurePolicy implements NodeMeasurePolicy {
    public static final LayoutMeasurePolicy MIN;
    public static final LayoutMeasurePolicy MAX;
    public static final LayoutMeasurePolicy FIXED;
    public final byte kind;

    @Override
    public final MeasureOutput measure(LayoutScope receiver, List measurables, long constraints) {
        switch (kind) {
            case 0: {
                // Children are measured in list order, and the results keep that order in the list
                // passed to ListCallbacks.
                ArrayList list = new ArrayList<>(measurables.size());
                int size = measurables.size();
                for (int i = 0; i < size; i++) {
                    list.add(((MeasurableChild) measurables.get(i)).measure(constraints));
                }
                return LayoutScope.layout(receiver, ConstraintsUtil.maxWidth(constraints), ConstraintsUtil.maxHeight(constraints), new ListCallbacks(list, (byte) 1));
            }
            case 1:
                return LayoutScope.layout(receiver, ConstraintsUtil.minWidth(constraints), ConstraintsUtil.minHeight(constraints), new StaticCallbacks((byte) 14));
            // Any kind other than 0 or 1 ends up here.
            default:
                return LayoutScope.layout(receiver, ConstraintsUtil.minWidth(constraints), ConstraintsUtil.minHeight(constraints), new FixedCallbacks((byte) 20));
        }
    }

    static {
        MAX = new LayoutMeasurePolicy((byte) 0);
        MIN = new LayoutMeasurePolicy((byte) 1);
        FIXED = new LayoutMeasurePolicy((byte) 2);
    }

    public LayoutMeasurePolicy(final byte kind) {
        this.kind = kind;
    }
}
