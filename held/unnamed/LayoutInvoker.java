/*
 * Captures every argument of one SurfaceKt.render call and replays it as a two-argument function.
 * The constructor only stores values. invoke casts its first argument to Composer2, ignores the
 * second, derives changed flags from flags and returns Unit after rendering. Each replay reads the
 * same final fields, so repeated invocations pass identical arguments apart from the composer.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LayoutInvoker implements Function2 {
    public final Function0 content;
    public final Callback3 composer;
    public final ContentPadding modifier;
    public final Function2 onLeftEdge;
    public final Function2 onRightEdge;
    public final Function2 onCenter;
    public final Shape shape;
    public final long startOffset;
    public final long endOffset;
    public final long duration;
    public final long delay;
    public final SyncOptions style;
    public final int flags;
    public final short padding;

    public LayoutInvoker(Function0 content, Callback3 composer, ContentPadding modifier, Function2 onLeftEdge, Function2 onRightEdge, Function2 onCenter, Shape shape, long startOffset, long endOffset, long duration, long delay, SyncOptions style, int flags, int padding) {
        this.content = content;
        this.composer = composer;
        this.modifier = modifier;
        this.onLeftEdge = onLeftEdge;
        this.onRightEdge = onRightEdge;
        this.onCenter = onCenter;
        this.shape = shape;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.duration = duration;
        this.delay = delay;
        this.style = style;
        this.flags = flags;
        // The int argument is narrowed to short, so only its low 16 bits survive; 70000, for
        // example, is stored as 4464.
        this.padding = (short) padding;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer2 currentComposer = (Composer2) composerObject;
        // Bit 0 is forced on in the value handed to updateChangedFlags, without changing the flags
        // field.
        int changedFlags = Preconditions2.updateChangedFlags(this.flags | 1);
        SurfaceKt.render(this.content, this.composer, this.modifier, this.onLeftEdge, this.onRightEdge, this.onCenter, this.shape, this.startOffset, this.endOffset, this.duration, this.delay, this.style, currentComposer, changedFlags, this.padding);
        return Unit.INSTANCE;
    }
}
