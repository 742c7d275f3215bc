/*
 * Adapts a stored set of game values into a composable callback: when invoked with a composer and
 * an integer, it renders them through UiHelpers.render and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentLambda3 implements Function2 {
    public final GameState scope;
    public final ChallengeState options;
    public final ListStateReducer callbacks;
    public final String label;
    public final long timeoutMs;
    public final GameCallbacks shape;

    public ContentLambda3(GameState scope, ChallengeState options, ListStateReducer callbacks, String label, long timeoutMs, GameCallbacks shape, int flags) {
        this.scope = scope;
        this.options = options;
        this.callbacks = callbacks;
        this.label = label;
        this.timeoutMs = timeoutMs;
        this.shape = shape;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The incoming integer is only null-checked; the flags passed on always come from
        // updateChangedFlags(1).
        int resolved = ColumnLookup.updateChangedFlags(1);
        UiHelpers.render(this.scope, options, callbacks, this.label, timeoutMs, shape, composer, resolved);
        return Unit.INSTANCE;
    }
}
