/*
 * Compose callback that, whatever its variant, renders progress for the stored chat message. It
 * casts the first argument to Composer2, unboxes the second as an Integer, and calls
 * ChatUiKt.renderProgress with the stored message, progress and padding and the flags from
 * Preconditions2.changedFlags(1). Every branch returns Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class InvokeWithIntAction implements Function2 {
    /**
     * Selects a switch branch in invoke. Values 0, 1 and any other value all lead to the same
     * call.
     */
    public final byte variant;
    public final long progress;
    public final ContentPadding padding;
    public final ChatMessage message;

    public InvokeWithIntAction(ChatMessage message, long progress, ContentPadding padding, int flags, byte variant) {
        this.variant = variant;
        this.message = message;
        this.progress = progress;
        this.padding = padding;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.variant) {
            case 0: {
                Composer2 composer = (Composer2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = Preconditions2.changedFlags(1);
                ChatUiKt.renderProgress(this.message, this.progress, this.padding, composer, flags);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer2 composer = (Composer2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = Preconditions2.changedFlags(1);
                ChatUiKt.renderProgress(this.message, this.progress, this.padding, composer, flags);
                return Unit.INSTANCE;
            }
            default: {
                Composer2 composer = (Composer2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = Preconditions2.changedFlags(1);
                ChatUiKt.renderProgress(this.message, this.progress, this.padding, composer, flags);
                return Unit.INSTANCE;
            }
        }
    }
}
