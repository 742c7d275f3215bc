/*
 * Placement callback that, when invoked with a PlacementScope, places one stored placeable at a
 * fixed left and top offset with zIndex 0, then returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TimelineItemBinder implements Function1 {
    public final androidx.compose.ui.layout.Placeable item;
    public final int left;
    public final int top;

    @Override
    public final Object invoke(final Object o) {
        int top = this.top;
        ((androidx.compose.ui.layout.Placeable.PlacementScope) o).place(item, left, top, 0f);
        return Unit.INSTANCE;
    }

    /**
     * The arguments come in the order left, top, item, which differs from the field order.
     */
    public TimelineItemBinder(final int left, final int top, final androidx.compose.ui.layout.Placeable item) {
        this.item = item;
        this.left = left;
        this.top = top;
    }
}
