/*
 * Bundles two unrelated one-argument callbacks, and the constructor used fixes the kind. Kind 0
 * takes a DelegateEvent and runs one UPDATE on enrichment_queue, closing the statement even when
 * the update fails. The other kind takes a TimelineRenderer, updates the modifier's scroller and
 * then places the item. Both return Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EnrichmentTask implements Function1 {
    public final byte kind;
    public final int priority;
    public final Object primary;
    public final Object secondary;

    public EnrichmentTask(int priority, String contentHash, String taskKind) {
        this.kind = 0;
        this.priority = priority;
        this.primary = contentHash;
        this.secondary = taskKind;
    }

    public EnrichmentTask(VerticalScrollModifier modifier, TimelineItem item, int value) {
        this.kind = 1;
        this.primary = modifier;
        this.secondary = item;
        this.priority = value;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch(this.kind) {
            case 0: {
                long newPriority = (long)this.priority;
                String contentHash = (String)this.primary;
                String taskKind = (String)this.secondary;
                ((DelegateEvent)obj).getClass();
                // MAX(priority, ?) keeps the larger of the stored and new values, so a lower
                // request never lowers a queued row. If no row matches both the hash and the kind,
                // nothing changes and no row is inserted.
                n55 statement = ((DelegateEvent)obj).prepare("UPDATE enrichment_queue SET priority = MAX(priority, ?) WHERE content_hash = ? AND kind = ?");
                try {
                    statement.c(1, newPriority);
                    statement.l(2, contentHash);
                    statement.l(3, taskKind);
                    statement.B();
                }
                finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            }
            default: {
                VerticalScrollModifier modifier = (VerticalScrollModifier)this.primary;
                TimelineItem item = (TimelineItem)this.secondary;
                TimelineRenderer renderer = (TimelineRenderer)obj;
                d06 layout = (d06)modifier.layoutResultProvider.invoke();
                modifier.scroller.a(Orientation.Vertical, sb5.n(renderer, modifier.cursorOffset, modifier.transformation, layout != null ? layout.a : null, false, item.width), this.priority, item.height);
                // The y offset is read after the scroller call and negated before rounding, so a
                // reading of 12.6 places the item at -13.
                TimelineRenderer.placeAt(renderer, item, 0, Math.round(-modifier.scroller.a.h()));
                return Unit.INSTANCE;
            }
        }
    }
}
