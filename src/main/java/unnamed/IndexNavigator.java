/*
 * Zero-argument callback that moves or reports a list position, depending on kind. Kind 0 stores
 * the next index and kind 1 the previous one, both wrapping around, while kind 2 passes the
 * captured index to a callback. Every kind does nothing on an empty list and returns Unit.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IndexNavigator implements Function0 {
    public final byte kind;
    public final List items;
    public final int index;
    public final Object target;

    /**
     * Fixes kind 2, so target is treated as a Function1.
     */
    public IndexNavigator(List list, Function1 callback, int position) {
        this.kind = 2;
        this.items = list;
        this.target = callback;
        this.index = position;
    }

    /**
     * For kinds 0 and 1, which cast target to MutableState.
     */
    public IndexNavigator(List list, int position, MutableState state, byte b) {
        this.kind = b;
        this.items = list;
        this.index = position;
        this.target = state;
    }

    @Override  // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch(this.kind) {
            // The next index comes from the captured index, not from the state's current value, so
            // with 3 items index 2 becomes 0.
            case 0: {
                if(this.items.isEmpty()) {
                    return Unit.INSTANCE;
                }
                ((MutableState)this.target).setValue((this.index + 1) % this.items.size());
                return Unit.INSTANCE;
            }
            // Index 0 wraps to the last index, which is 2 for 3 items; any other index steps down
            // by one.
            case 1: {
                if(this.items.isEmpty()) {
                    return Unit.INSTANCE;
                }
                ((MutableState)this.target).setValue(this.index == 0 ? CollectionsKt.getLastIndex(this.items) : this.index - 1);
                return Unit.INSTANCE;
            }
            default: {
                if(this.items.isEmpty()) {
                    return Unit.INSTANCE;
                }
                ((Function1)this.target).invoke(this.index);
                return Unit.INSTANCE;
            }
        }
    }
}
