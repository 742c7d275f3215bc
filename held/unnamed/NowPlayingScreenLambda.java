/*
 * Renders a now-playing screen when Compose invokes it with a composer and changed flags. It first
 * builds four callbacks, then passes them to Log2.nowPlayingScreen along with the stored
 * onPrevious, onNext and weight. Each callback is remembered in the composer, so it is rebuilt
 * only when its inputs change or its slot is still empty. The type byte chooses between two
 * branches. Type 0 treats the navigator as a PlaybackViewModel and passes "Co.". Any other type
 * treats it as a PlaybackController and passes null in that position. The first invocation
 * argument is never read.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class NowPlayingScreenLambda implements Function3 {
    /**
     * Chooses the branch in invoke: 0 takes the PlaybackViewModel path, and every other value
     * takes the PlaybackController path.
     */
    public final byte type;
    public final List items;
    public final int index;
    /**
     * Held under its declared type but cast per branch, so it must really be a PlaybackViewModel
     * for type 0 and a PlaybackController otherwise, or invoke throws ClassCastException.
     */
    public final CloseableStore navigator;
    public final CounterState state;
    public final Function0 onPrevious;
    public final Function0 onNext;
    public final float weight;

    /**
     * Parameter order differs from field order: f1 becomes onPrevious, f0 becomes onNext, and the
     * trailing byte becomes type.
     */
    public NowPlayingScreenLambda(final List list, final int i, final CloseableStore lifecycleRegistry, final CounterState mutableIntState, final Function0 f1, final Function0 f0, final float f2, final byte b) {
        this.type = b;
        this.items = list;
        this.index = i;
        this.navigator = lifecycleRegistry;
        this.state = mutableIntState;
        this.onPrevious = f1;
        this.onNext = f0;
        this.weight = f2;
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        final byte type = this.type;
        // rememberedValue returns this sentinel for a slot that was never filled, so comparing
        // against it forces creation on the first composition.
        final EmptyMarker empty = RememberDefaults.EMPTY;
        final CounterState state = this.state;
        final CloseableStore navigator = this.navigator;
        final int index = this.index;
        final List items = this.items;
        switch (type) {
            case 0: {
                final PlaybackViewModel viewModel = (PlaybackViewModel) navigator;
                final Composer2 composer = (Composer2) o2;
                final int changedFlags = (Integer) o3;
                // Example: changedFlags 16 passes 0 and false; changedFlags 17 passes 1 and true;
                // changedFlags 0 passes 0 and true.
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                    // The non-short-circuit | makes every changed call run on every composition,
                    // so the composer compares each input in the same order each time.
                    final boolean selectChanged = composer.changed(items) | composer.changed(index) | composer.changed(viewModel);
                    // Remembered slots are read by position, so the four remember blocks must keep
                    // this order; reordering them would hand one callback's cached value to
                    // another.
                    Object selectValue = composer.rememberedValue();
                    if (selectChanged || selectValue == empty) {
                        selectValue = new ChatScreenLambda(items, index, viewModel, (byte) 1);
                        composer.updateRememberedValue(selectValue);
                    }
                    final Function0 onSelect = (Function0) selectValue;
                    // state is compared by instance, while items and index are compared by value.
                    final boolean firstChanged = composer.changed(items) | composer.changedInstance(state) | composer.changed(index);
                    Object firstValue = composer.rememberedValue();
                    if (firstChanged || firstValue == empty) {
                        // This step action and the one below share inputs; the trailing byte (0
                        // here, 1 below) is the only thing that makes them differ.
                        firstValue = new QueueStepAction(items, index, state, (byte) 0);
                        composer.updateRememberedValue(firstValue);
                    }
                    final Function0 onFirstStep = (Function0) firstValue;
                    final boolean secondChanged = composer.changed(items) | composer.changedInstance(state) | composer.changed(index);
                    Object secondValue = composer.rememberedValue();
                    if (secondChanged || secondValue == empty) {
                        secondValue = new QueueStepAction(items, index, state, (byte) 1);
                        composer.updateRememberedValue(secondValue);
                    }
                    final Function0 onSecondStep = (Function0) secondValue;
                    final Integer backIcon = com.garmetix.app.R.drawable.ic_fmi_back;
                    final boolean callbackChanged = composer.changed(items) | composer.changedInstance(state) | composer.changed(index);
                    Object callbackValue = composer.rememberedValue();
                    if (callbackChanged || callbackValue == empty) {
                        callbackValue = new QueueSelectCallback(items, index, state, (byte) 0);
                        composer.updateRememberedValue(callbackValue);
                    }
                    final Function1 onItem = (Function1) callbackValue;
                    // onPrevious and onNext come straight from the fields and are not remembered
                    // here. The trailing integers are passed through unchanged.
                    Log2.nowPlayingScreen(false, false, onSelect, onFirstStep, onSecondStep, onPrevious, onNext, null, weight,
                            com.garmetix.app.R.drawable.ic_fmi_now_playing, "Now Playing", "Co.", false, backIcon,
                            "Back", onItem, false, composer, 54, 24630, 69760);
                } else {
                    // When the flags show nothing to redo, the previous output of this group is
                    // kept as it was.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                // Any type other than 0 lands here, so an unexpected byte still renders through
                // this path.
                final PlaybackController controller = (PlaybackController) navigator;
                final Composer2 composer = (Composer2) o2;
                final int changedFlags = (Integer) o3;
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                    final boolean selectChanged = composer.changed(items) | composer.changed(index) | composer.changed(controller);
                    Object selectValue = composer.rememberedValue();
                    if (selectChanged || selectValue == empty) {
                        // Uses variant byte 5 where the type-0 branch uses 1.
                        selectValue = new ChatScreenLambda(items, index, controller, (byte) 5);
                        composer.updateRememberedValue(selectValue);
                    }
                    final Function0 onSelect = (Function0) selectValue;
                    final boolean firstChanged = composer.changed(items) | composer.changedInstance(state) | composer.changed(index);
                    Object firstValue = composer.rememberedValue();
                    if (firstChanged || firstValue == empty) {
                        // Variant bytes 4 and 5 here play the roles that 0 and 1 play in the
                        // type-0 branch.
                        firstValue = new QueueStepAction(items, index, state, (byte) 4);
                        composer.updateRememberedValue(firstValue);
                    }
                    final Function0 onFirstStep = (Function0) firstValue;
                    final boolean secondChanged = composer.changed(items) | composer.changedInstance(state) | composer.changed(index);
                    Object secondValue = composer.rememberedValue();
                    if (secondChanged || secondValue == empty) {
                        secondValue = new QueueStepAction(items, index, state, (byte) 5);
                        composer.updateRememberedValue(secondValue);
                    }
                    final Function0 onSecondStep = (Function0) secondValue;
                    final Integer backIcon = com.garmetix.app.R.drawable.ic_fmi_back;
                    final boolean callbackChanged = composer.changed(items) | composer.changedInstance(state) | composer.changed(index);
                    Object callbackValue = composer.rememberedValue();
                    if (callbackChanged || callbackValue == empty) {
                        // Variant 2 here plays the role that variant 0 plays in the type-0 branch.
                        callbackValue = new QueueSelectCallback(items, index, state, (byte) 2);
                        composer.updateRememberedValue(callbackValue);
                    }
                    final Function1 onItem = (Function1) callbackValue;
                    // Differs from the type-0 call only in passing null instead of "Co." and in
                    // the last two integer flags.
                    Log2.nowPlayingScreen(false, false, onSelect, onFirstStep, onSecondStep, onPrevious, onNext, null, weight,
                            com.garmetix.app.R.drawable.ic_fmi_now_playing, "Now Playing", null, false, backIcon, "Back",
                            onItem, false, composer, 54, 24582, 71808);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
