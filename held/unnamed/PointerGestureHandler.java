/*
 * Runs a pointer-input gesture routine for the scope it is invoked with, choosing the routine by
 * which constructor was used and by the kind byte. The first two constructors leave block null and
 * use the callback and initializer pair; the third stores a block, a flag and a state object whose
 * expected type depends on kind. invoke returns the coroutine-suspended marker when the launched
 * work suspends, and Unit otherwise.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PointerGestureHandler implements PointerInputEventHandler {
    // Selects which gesture block invoke() runs
    public final byte kind;
    public final Function0 initializer;
    public final Function1 callback;
    public final boolean flag;
    public final Function1 block;
    public final Object state;

    /**
     * Sets kind 1, which routes invoke to the default branch that collects through
     * BorderModifiers.
     */
    public PointerGestureHandler(Function0 initializer, Function1 callback) {
        this.kind = 1;
        this.initializer = initializer;
        this.callback = callback;
        this.flag = false;
        this.block = null;
        this.state = null;
    }

    /**
     * Sets kind 0. The overloads are told apart by argument types, and here the Function1 goes
     * into callback and the Function0 into initializer, the reverse of their parameter order in
     * the other two-argument constructor.
     */
    public PointerGestureHandler(Function1 awaitBlock, Function0 rememberScope) {
        this.kind = 0;
        this.callback = awaitBlock;
        this.initializer = rememberScope;
        this.flag = false;
        this.block = null;
        this.state = null;
    }

    /**
     * Here kind selects the state type that invokeGesture casts to: 0 a StateHolder, 1 a
     * ScrollAccessor3, and anything else a HasSocketOptions. A wrong state type fails with
     * ClassCastException only when invoke runs.
     */
    public PointerGestureHandler(final boolean flag, final Object state, final Function1 block, final byte kind) {
        this.kind = kind;
        this.flag = flag;
        this.state = state;
        this.block = block;
        this.initializer = null;
        this.callback = null;
    }

    @Override
    public final Object invoke(PointerInputScope pointerInputScope, Continuation continuation) {
        // A non-null block means the third constructor was used, so its kind is read by
        // invokeGesture rather than by the switch below.
        if (block != null) {
            return invokeGesture(pointerInputScope, continuation);
        }
        byte kind = this.kind;
        Function1 awaitBlock = this.callback;
        Function0 rememberScope = this.initializer;
        switch (kind) {
            case 0: {
                Object result = Scheduler.schedule(pointerInputScope, null, null, null,
                    new BreakCallback(awaitBlock, pointerInputScope, rememberScope, (byte) 23),
                    continuation, 7);
                // Passing the suspended marker through lets the caller suspend; any other result
                // is replaced by Unit.
                return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : Unit.INSTANCE;
            }
            default:
                // Wraps the initializer and callback, together with the scope, into a
                // TimedCollector and hands it to BorderModifiers.collect with the same
                // continuation.
                ValueProvider keyValueProvider = new ValueProvider(rememberScope, (byte) 7);
                ComposeDispatchLambda blockWrapper = new ComposeDispatchLambda(awaitBlock, pointerInputScope, (byte) 23);
                ByteFormatter collector = new ByteFormatter((byte) 5);
                SignalHandler unwrapAction = new SignalHandler((byte) 21);
                float baseSize = ChatRenderer.baseSize;
                TimedCollector params = new TimedCollector(collector, blockWrapper, keyValueProvider, unwrapAction, null);
                Object result = BorderModifiers.collect(pointerInputScope, params, continuation);
                if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    result = Unit.INSTANCE;
                }
                return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : Unit.INSTANCE;
        }
    }

    private Object invokeGesture(final PointerInputScope pointerInputScope, final Continuation continuation) {
        switch (kind) {
            case 0: {
                final StateHolder stateHolder = (StateHolder)state;
                // Kind 0 builds the GestureBlock with the flag first, while the other kinds pass a
                // selector byte first and the flag last.
                final Object invoke = Scheduler.launch(pointerInputScope, null, null, null, new GestureBlock(flag, pointerInputScope, stateHolder, block), continuation, 7);
                return invoke != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : invoke;
            }
            case 1: {
                final ScrollAccessor3 scrollAccessor3 = (ScrollAccessor3)state;
                final Object invoke = Scheduler.launch(pointerInputScope, null, null, null, new GestureBlock((byte)2, pointerInputScope, scrollAccessor3, block, flag), continuation, 7);
                return invoke != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : invoke;
            }
            default: {
                final HasSocketOptions socketOptions = (HasSocketOptions)state;
                final Object invoke = Scheduler.launch(pointerInputScope, null, null, null, new GestureBlock((byte)3, pointerInputScope, socketOptions, block, flag), continuation, 7);
                return invoke != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : invoke;
            }
        }
    }
}
