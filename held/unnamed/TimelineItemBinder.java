package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TimelineItemBinder implements Function1 {
    public final TimelineItem item;
    public final int left;
    public final int top;

    @Override
    public final Object invoke(final Object o) {
        int top = this.top;
        TimelineRenderer.render((TimelineRenderer) o, item, left, top);
        return Unit.INSTANCE;
    }

    public TimelineItemBinder(final int left, final int top, final TimelineItem item) {
        this.item = item;
        this.left = left;
        this.top = top;
    }
}
