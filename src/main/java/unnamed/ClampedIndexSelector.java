/*
 * A Function1 that adds the incoming number to baseIndex, clamps the sum into the list's valid
 * index range, and stores it in the shared MutableIntState. All three kind values run identical
 * code. An empty list leaves the state unchanged.
 */
package unnamed;

import androidx.compose.runtime.MutableIntState;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class ClampedIndexSelector implements Function1 {
    public final byte kind;
    public final List items;
    public final int baseIndex;
    public final MutableIntState state;

    public ClampedIndexSelector(List list, int i, MutableIntState counterState, byte b) {
        this.kind = b;
        this.items = list;
        this.baseIndex = i;
        this.state = counterState;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        MutableIntState counterState = this.state;
        int i = this.baseIndex;
        List list = this.items;
        int intValue = ((Number) obj).intValue();
        switch (b) {
            case 0:
                // The guard matters: for an empty list getLastIndex is -1, and coerceIn throws on
                // the empty range 0..-1.
                if (!list.isEmpty()) {
                    // For example, with baseIndex 3 and a list of size 4, an offset of -5 gives
                    // coerceIn(-2, 0, 3) = 0 and an offset of 4 gives coerceIn(7, 0, 3) = 3.
                    counterState.setIntValue(RangesKt.coerceIn(i + intValue, 0, CollectionsKt.getLastIndex(list)));
                }
                return Unit.INSTANCE;
            case 1:
                if (!list.isEmpty()) {
                    counterState.setIntValue(RangesKt.coerceIn(i + intValue, 0, CollectionsKt.getLastIndex(list)));
                }
                return Unit.INSTANCE;
            default:
                if (!list.isEmpty()) {
                    counterState.setIntValue(RangesKt.coerceIn(i + intValue, 0, CollectionsKt.getLastIndex(list)));
                }
                return Unit.INSTANCE;
        }
    }
}
