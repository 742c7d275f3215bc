/*
 * Captures the arguments of one ActionButton.render call so the call can be replayed as a
 * two-argument function. invoke takes a Composer2 as its first argument, ignores the second, and
 * calls render with the stored fields in render's own parameter order.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ImageLayoutInvoker implements Function2 {
    public final float alpha;
    public final int count;
    public final byte kind;
    public final long startTime;
    public final long endTime;
    public final Function1 onEnd;
    public final Function0 onStart;
    public final ContentPadding spec;

    public ImageLayoutInvoker(float alpha, int count, int kind, long startTime, long endTime, ContentPadding spec, Function0 onStart, Function1 onEnd) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.onEnd = onEnd;
        this.onStart = onStart;
        this.spec = spec;
        this.alpha = alpha;
        this.count = count;
        this.kind = (byte) kind;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer2 currentComposer = (Composer2) composerObject;
        // The stored count is ORed with 1 before Preconditions2.updateChangedFlags sees it. The
        // field itself is left unchanged, so every replay starts from the same value.
        int changedFlags = Preconditions2.updateChangedFlags(this.count | 1);
        ActionButton.render(this.alpha, changedFlags, this.kind, this.startTime, this.endTime, currentComposer, this.spec, this.onStart, this.onEnd);
        return Unit.INSTANCE;
    }
}
