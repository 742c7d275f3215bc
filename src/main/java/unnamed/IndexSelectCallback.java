/*
 * A zero-argument callback bound to one index: it stores the index in selectedIndex and then
 * passes it to onSelect.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IndexSelectCallback implements Function0 {
    public final int index;
    public final Function1 onSelect;
    public final MutableState selectedIndex;

    public IndexSelectCallback(int i, Function1 function1, MutableState mutableState) {
        this.index = i;
        this.onSelect = function1;
        this.selectedIndex = mutableState;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        // The state is written before onSelect runs, so anything onSelect reads from selectedIndex
        // already holds the new index.
        this.selectedIndex.setValue(Integer.valueOf(i));
        this.onSelect.invoke(Integer.valueOf(i));
        return Unit.INSTANCE;
    }
}
