/*
 * Supplies a freshly computed result on each get call: it reads the registry's current period and
 * window, builds the item list from the source, moves the items between fromIndex and toIndex to
 * newIndex, and then builds the result from the reordered list.
 */
package unnamed;

import java.util.ArrayList;

public final class ComputedListSupplier implements ValueSupplier {
    public final SessionRegistry registry;
    public final ItemSource source;
    public final int fromIndex;
    public final int toIndex;
    public final int newIndex;

    public ComputedListSupplier(SessionRegistry sessionRegistry, ItemSource itemSource, int i, int i2, int i3) {
        this.registry = sessionRegistry;
        this.source = itemSource;
        this.fromIndex = i;
        this.toIndex = i2;
        this.newIndex = i3;
    }

    @Override
    public final Object get() {
        SessionRegistry sessionRegistry = this.registry;
        TimelinePeriod period = sessionRegistry.period;
        // The window must be a PeriodInfo, otherwise this cast throws ClassCastException.
        PeriodInfo periodInfo = (PeriodInfo) sessionRegistry.window;
        ItemSource itemSource = this.source;
        ArrayList items = SessionRegistry.buildItems(itemSource, period, periodInfo);
        Tags.moveItems(this.fromIndex, this.toIndex, this.newIndex, items);
        return SessionRegistry.buildResult(itemSource, items, period, periodInfo);
    }
}
