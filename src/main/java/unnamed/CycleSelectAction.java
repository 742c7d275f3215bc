/*
 * Moves a selected position one step forward or backward through a list, wrapping at both ends,
 * and writes the result to a MutableIntState. Modes 0, 2 and 4 step forward; modes 1, 3 and any
 * other value step back.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class CycleSelectAction implements Function0 {
    public final byte mode;

    public final List items;
    public final int index;
    public final MutableIntState selector;

    public CycleSelectAction(List items, int index, MutableIntState selector, byte mode) {
        this.mode = mode;
        this.items = items;
        this.index = index;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        byte mode = this.mode;
        MutableIntState selector = this.selector;
        // The step starts from the index captured at construction, not from the selector's current
        // value, so calling invoke twice writes the same result both times.
        int index = this.index;
        List list = this.items;
        switch (mode) {
            case 0:
                // Forward wraps through the modulo: with 3 items, index 2 becomes 3 % 3 = 0. An
                // empty list leaves the selector untouched.
                if (!list.isEmpty()) {
                    index++;
                    selector.setIntValue(index % list.size());
                }
                return Unit.INSTANCE;
            case 1:
                if (!list.isEmpty()) {
                    // Backward wraps from 0 to the last index: with 3 items, 0 becomes 2 and 2
                    // becomes 1.
                    selector.setIntValue(index == 0 ? CollectionsKt.getLastIndex(list) : index - 1);
                }
                return Unit.INSTANCE;
            case 2:
                if (!list.isEmpty()) {
                    index++;
                    selector.setIntValue(index % list.size());
                }
                return Unit.INSTANCE;
            case 3:
                if (!list.isEmpty()) {
                    selector.setIntValue(index == 0 ? CollectionsKt.getLastIndex(list) : index - 1);
                }
                return Unit.INSTANCE;
            case 4:
                if (!list.isEmpty()) {
                    index++;
                    selector.setIntValue(index % list.size());
                }
                return Unit.INSTANCE;
            default:
                if (!list.isEmpty()) {
                    selector.setIntValue(index == 0 ? CollectionsKt.getLastIndex(list) : index - 1);
                }
                return Unit.INSTANCE;
        }
    }
}
