/*
 * Turns a stored set of chat screen arguments into a Function2 that takes a Composer and an
 * Integer and calls ChatUiKt.chatScreen. invoke passes the stored fields unchanged, together with
 * the Composer and ColumnLookup.changedFlags(24585), and returns Unit.INSTANCE. Both branches of
 * the switch make the same call, so kind does not change the result.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenCallback implements Function2 {
    public final byte kind;
    public final ChatInfo owner;
    public final String label;
    public final Function1 onSelect;
    public final ScreenState state;
    public final Modifier3 holder;
    public final Function1 onChange;
    public final GameState config;
    public final Function0 onDismiss;
    public final int count;

    public ScreenCallback(
            final ChatInfo owner,
            final String label,
            final Function1 onSelect,
            final ScreenState state,
            final Modifier3 holder,
            final Function1 onChange,
            final GameState config,
            final Function0 onDismiss,
            final int count,
            final int defaultMask,
            final byte kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.label = label;
        this.onSelect = onSelect;
        this.state = state;
        this.holder = holder;
        this.onChange = onChange;
        this.config = config;
        this.onDismiss = onDismiss;
        this.count = count;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            case 0: {
                // The Integer argument is only checked. The cast throws for a non-Integer and
                // getClass() throws for null, and its value is never passed on.
                final Composer composer = (Composer)o;
                ((Integer) o2).getClass();
                // The arguments go in constructor order, with the Composer supplied at call time.
                ChatUiKt.chatScreen(
                        this.owner,
                        this.label,
                        this.onSelect,
                        this.state,
                        this.holder,
                        this.onChange,
                        this.config,
                        this.onDismiss,
                        this.count,
                        composer,
                        ColumnLookup.changedFlags(24585));
                return Unit.INSTANCE;
            }
            // Any kind other than 0 ends up here and makes the identical call.
            default: {
                final Composer composer2 = (Composer)o;
                ((Integer) o2).getClass();
                ChatUiKt.chatScreen(
                        this.owner,
                        this.label,
                        this.onSelect,
                        this.state,
                        this.holder,
                        this.onChange,
                        this.config,
                        this.onDismiss,
                        this.count,
                        composer2,
                        ColumnLookup.changedFlags(24585));
                return Unit.INSTANCE;
            }
        }
    }
}
