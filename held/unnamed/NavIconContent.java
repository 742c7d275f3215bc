/*
 * A composable lambda that draws a back navigation icon. When the composer must run this group, it
 * remembers several callbacks keyed on the items, onSelect and index. It then passes them to
 * NavigationIcon with a back drawable and a "Back" label. Otherwise it skips the group.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class NavIconContent implements Function3 {
    public final boolean enabled;
    public final List items;
    public final Function1 onSelect;
    public final int index;
    public final Function0 onNavigate;
    public final float elevation;
    public final MutableState colors;

    public NavIconContent(boolean z, List list, Function1 function1, int i, Function0 function0, float f, MutableState mutableStateState) {
        this.enabled = z;
        this.items = list;
        this.onSelect = function1;
        this.index = i;
        this.onNavigate = function0;
        this.elevation = f;
        this.colors = mutableStateState;
    }

    @Override
    public final Object invoke(Object columnScope, Object composerComposer, Object num) {
        Composer2 composer = (Composer2) composerComposer;
        int $changed = (Integer) num;
        // Bit 0 of $changed and whether bits 0 and 4 together equal 16 are passed to shouldExecute
        // to decide whether the body runs.
        if (composer.shouldExecute($changed & 1, ($changed & 17) != 16)) {
            List list = this.items;
            boolean itemsChanged = composer.changedInstance(list);
            Function1 onSelect = this.onSelect;
            boolean previousInvalid = itemsChanged | composer.changed(onSelect);
            int i = this.index;
            boolean previousInvalid2 = previousInvalid | composer.changedInt(i);
            // Each rememberedValue call reads the next slot in order, so these remember blocks
            // must keep the same sequence on every pass. Reordering them would hand each callback
            // another one's cached value.
            Object previousCached = composer.rememberedValue();
            Object empty = Composables.EMPTY;
            // The previous callback is rebuilt when items, onSelect or index change, or on first
            // composition, when the slot still holds EMPTY.
            if (previousInvalid2 || previousCached == empty) {
                previousCached = new IndexNavigator(list, onSelect, i);
                composer.updateRememberedValue(previousCached);
            }
            Function0 onNavigatePrevious = (Function0) previousCached;
            // The up and down callbacks are keyed only on items and index. The colors state is
            // captured without being a key, so a different MutableState alone would not rebuild
            // them.
            boolean upInvalid = composer.changedInstance(list) | composer.changedInt(i);
            Object upCached = composer.rememberedValue();
            MutableState stateMutableState = this.colors;
            if (upInvalid || upCached == empty) {
                upCached = new IndexNavigator(list, i, stateMutableState, (byte) 0);
                composer.updateRememberedValue(upCached);
            }
            Function0 onSkinUp = (Function0) upCached;
            boolean downInvalid = composer.changedInstance(list) | composer.changedInt(i);
            Object downCached = composer.rememberedValue();
            if (downInvalid || downCached == empty) {
                downCached = new IndexNavigator(list, i, stateMutableState, (byte) 1);
                composer.updateRememberedValue(downCached);
            }
            Function0 onSkinDown = (Function0) downCached;
            Object dismissCached = composer.rememberedValue();
            // This slot has no keys, so the action is created once and then reused.
            if (dismissCached == empty) {
                dismissCached = new ObserverAction((byte) 22);
                composer.updateRememberedValue(dismissCached);
            }
            Function0 dismiss = (Function0) dismissCached;
            Integer valueOf = Integer.valueOf(com.garmetix.app.R.drawable.ic_fmi_back);
            boolean longClickInvalid = composer.changedInstance(list) | composer.changedInt(i);
            Object longClickCached = composer.rememberedValue();
            if (longClickInvalid || longClickCached == empty) {
                longClickCached = new MultiActionFunction2(list, i, stateMutableState, (byte) 0);
                composer.updateRememberedValue(longClickCached);
            }
            Function1 onLongClick = (Function1) longClickCached;
            // The arguments go by position, so their order must match NavigationIcon's parameters.
            Log2.NavigationIcon(this.enabled, false, onNavigatePrevious, onSkinUp, onSkinDown, this.onNavigate, dismiss, null, this.elevation, 0, null, null, false, valueOf, "Back", onLongClick, false, composer, 1572912, 24576, 73344);
        } else {
            // Skipping keeps the previous output and reads none of the remembered slots.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
