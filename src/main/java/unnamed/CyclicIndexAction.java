/*
 * Computes a list index from the captured selectedIndex and hands it to onSelect; the byte id
 * selects next, previous or current, with wrap-around. The two constructors differ only in
 * parameter order.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CyclicIndexAction implements Function0 {
    public final byte $callbackId;
    public final Function1 $onSelect;
    public final int $selectedIndex;
    public final List $values;

    public CyclicIndexAction(List list, Function1 function1, int i, byte b) {
        this.$callbackId = b;
        this.$values = list;
        this.$onSelect = function1;
        this.$selectedIndex = i;
    }

    public CyclicIndexAction(Function1 function1, int i, List list, byte b) {
        this.$callbackId = b;
        this.$onSelect = function1;
        this.$selectedIndex = i;
        this.$values = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        byte b = this.$callbackId;
        int i = this.$selectedIndex;
        Function1 function1 = this.$onSelect;
        List list = this.$values;
        switch (b) {
            case 0:
                // Next with wrap-around: in a 3-item list, index 2 goes to 0.
                function1.invoke(Integer.valueOf((i + 1) % list.size()));
                return Unit.INSTANCE;
            case 1:
                // Previous with wrap-around: index 0 goes to the last index.
                function1.invoke(Integer.valueOf(i == 0 ? CollectionsKt.getLastIndex(list) : i - 1));
                return Unit.INSTANCE;
            case 2:
                // Id 2, id 3 and any other id do nothing on an empty list. Id 2 re-sends the
                // current index, id 3 steps forward, and the rest step back like ids 0 and 1.
                if (!list.isEmpty()) {
                    function1.invoke(Integer.valueOf(i));
                }
                return Unit.INSTANCE;
            case 3:
                if (!list.isEmpty()) {
                    function1.invoke(Integer.valueOf((i + 1) % list.size()));
                }
                return Unit.INSTANCE;
            default:
                if (!list.isEmpty()) {
                    function1.invoke(Integer.valueOf(i == 0 ? CollectionsKt.getLastIndex(list) : i - 1));
                }
                return Unit.INSTANCE;
        }
    }
}
