/*
 * The list is checked each time invoke runs, not at construction, and it is held by reference.
 * Changes to the list between calls can therefore switch which branch runs. The stored int is
 * boxed before it is passed to action.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Passes value to action if the list is non-empty, else calls fallback
public final class ConditionalCallback implements Function0 {
    public final List items;
    public final Function1 action;
    public final int value;
    public final Function0 fallback;

    public ConditionalCallback(List items, Function1 action, int value, Function0 fallback) {
        this.items = items;
        this.action = action;
        this.value = value;
        this.fallback = fallback;
    }

    public final Object invoke() {
        if (!this.items.isEmpty()) {
            Integer boxedValue = this.value;
            this.action.invoke(boxedValue);
        } else {
            this.fallback.invoke();
        }

        return Unit.INSTANCE;
    }
}
