/*
 * Captures the arguments of a TalkIndicator call and replays them when invoked with a Composer2
 * and an Integer, passing the stored flags through Preconditions2.mergeFlags first.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ParamsInvoker implements Function2 {
    public final Talk talk;
    public final String label;
    public final TalkStyle style;
    public final ContentPadding padding;
    public final float size;
    public final int changedFlags;
    public final byte defaultsMask;

    public ParamsInvoker(Talk talk, String str, TalkStyle talkStyle, ContentPadding contentPadding, float f, int i, int i2) {
        this.talk = talk;
        this.label = str;
        this.style = talkStyle;
        this.padding = contentPadding;
        this.size = f;
        this.changedFlags = i;
        this.defaultsMask = (byte) i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer2 composer2 = (Composer2) obj;
        ((Integer) obj2).getClass();
        // The merge input always has bit 0 set; for example, changedFlags 6 becomes 7.
        int flags = Preconditions2.mergeFlags(this.changedFlags | 1);
        ComposeWidgets.TalkIndicator(this.talk, this.label, this.style, this.padding, this.size, composer2, flags, this.defaultsMask);
        return Unit.INSTANCE;
    }
}
