/*
 * Runs the wrapped action only if enabled was true at construction, then returns Unit. Both mode
 * branches do the same thing, so mode has no effect on the outcome.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConditionalInvoker implements Function0 {
   public final byte mode;
    public final boolean enabled;
    public final Function0 action;

   public ConditionalInvoker(boolean enabled, Function0 action, byte mode) {
       this.mode = mode;
       this.enabled = enabled;
       this.action = action;
   }

    @Override
    public Object invoke() {
        switch (mode) {
            case 0:
                if (enabled) {
                    action.invoke();
                }
                return Unit.INSTANCE;
            default:
                if (enabled) {
                    action.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
