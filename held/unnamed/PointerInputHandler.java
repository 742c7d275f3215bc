/*
 * Supplies the pointer-input handler for five gestures, picked by kind, each reading payload as
 * its own type: a Function1, a ValueState, a ValueSliderState, a DispatchSource or a TrackState.
 * Every branch starts a suspending gesture routine and passes COROUTINE_SUSPENDED straight back so
 * the caller suspends. Any other result becomes Unit. A payload of the wrong type for its kind
 * fails with ClassCastException.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScopeKt;

public final class PointerInputHandler implements PointerInputEventHandler {
    /**
     * Values 0 to 3 pick their own branch, and any other value falls to the TrackState branch.
     */
    public final byte kind;
    public final Object payload;

    public PointerInputHandler(byte b, Object obj) {
        this.kind = b;
        this.payload = obj;
    }

    @Override
    public final Object invoke(PointerScope pointerScope, Continuation continuation) {
        byte b = this.kind;
        Object obj = this.payload;
        switch (b) {
            case 0:
                PointerScope pointerScope2 = (PointerScope) pointerScope;
                Function1 function1 = (Function1) obj;
                // Only the fourth handler is passed here, and mask 7 marks the first three
                // arguments as taking their defaults.
                Object schedule$default = Scheduler.schedule$default(pointerScope2, null, null, null, new GestureLambda(pointerScope2, function1, (byte) 3), continuation, 7);
                return schedule$default == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? schedule$default : Unit.INSTANCE;
            case 1:
                PointerScope pointerScope3 = (PointerScope) pointerScope;
                ValueState valueState = (ValueState) obj;
                Callback callback2 = new Callback(valueState, (byte) 9);
                // Here the callback is the first argument, and mask 14 leaves the next three to
                // their defaults.
                Object schedule$default2 = Scheduler.schedule$default(pointerScope3, callback2, null, null, null, continuation, 14);
                if (schedule$default2 == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return schedule$default2;
                }
                return Unit.INSTANCE;
            case 2:
                PointerScope pointerScope4 = (PointerScope) pointerScope;
                ValueSliderState sliderState = (ValueSliderState) obj;
                // The slider supplies both a gesture-end action and a per-event action, and mask 3
                // leaves the first two arguments to their defaults.
                PairCombiner gestureEndAction = new PairCombiner(sliderState, null);
                SliderStateAction sliderStateAction = new SliderStateAction(sliderState, (byte) 2);
                Object schedule$default3 = Scheduler.schedule$default(pointerScope4, null, null, gestureEndAction, sliderStateAction, continuation, 3);
                if (schedule$default3 == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return schedule$default3;
                }
                return Unit.INSTANCE;
            case 3:
                // This kind runs through BorderModifiers.runWith instead of the scheduler.
                Object runWith = BorderModifiers.runWith((PointerScope) pointerScope, new SourceLambda((DispatchSource) obj, null), continuation);
                if (runWith == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return runWith;
                }
                return Unit.INSTANCE;
            default:
                PointerScope pointerScope5 = (PointerScope) pointerScope;
                // Opens a child coroutine scope, so any work the lambda starts must finish before
                // the handler returns.
                Object coroutineScope = CoroutineScopeKt.coroutineScope(new TaskSuspendLambda(pointerScope5, (TrackState) obj, null, (byte) 5), continuation);
                // A result that is not suspended is turned into Unit first, and then the same
                // suspend check as in the other branches applies.
                if (coroutineScope != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    coroutineScope = Unit.INSTANCE;
                }
                if (coroutineScope == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return coroutineScope;
                }
                return Unit.INSTANCE;
        }
    }
}
