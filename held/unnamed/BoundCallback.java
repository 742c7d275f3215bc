/*
 * Holds a float, a long and a ContentPadding captured at construction, and on each call redraws
 * ColoredDot with them using the given composer. The integer argument is only cast and
 * null-checked, and the call returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BoundCallback implements Function2 {
    public final float amount;
    public final long duration;
    public final ContentPadding owner;

    public BoundCallback(float f, long j, ContentPadding contentPadding, int i) {
        this.amount = f;
        this.duration = j;
        this.owner = contentPadding;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposerHandle composer = (ComposerHandle) obj;
        ((Integer) obj2).getClass();
        // The change flags are rebuilt from 1 on every call rather than taken from the second
        // argument.
        int updateChangedFlags = RecomposeFlags.updateChangedFlags(1);
        ContentPadding contentPadding = this.owner;
        ComposeWidgets.ColoredDot(this.amount, this.duration, contentPadding, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
