package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The two constructors differ only in parameter order. (Function0, Function1) sets kind 1, and
 * (Function1, Function0) sets kind 0.
 */
public final class PointerGestureHandler implements PointerInputEventHandler {
    // Selects which gesture block invoke() runs
    public final byte kind;
    public final Function0 initializer;
    public final Function1 callback;

    public PointerGestureHandler(Function0 initializer, Function1 callback) {
        this.kind = 1;
        this.initializer = initializer;
        this.callback = callback;
    }

    public PointerGestureHandler(Function1 awaitBlock, Function0 rememberScope) {
        this.kind = 0;
        this.callback = awaitBlock;
        this.initializer = rememberScope;
    }

    @Override
    public final Object invoke(lq4 pointerInputScope, Continuation continuation) {
        byte kind = this.kind;
        Function1 awaitBlock = this.callback;
        Function0 rememberScope = this.initializer;
        switch (kind) {
            case 0: {
                Object result = Scheduler.schedule(pointerInputScope, null, null, null,
                    new BreakCallback(awaitBlock, pointerInputScope, rememberScope, (byte) 23),
                    continuation, 7);
                // COROUTINE_SUSPENDED is passed through so the caller suspends; any other result
                // is reported as Unit.
                return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : Unit.INSTANCE;
            }
            // Any kind other than 0 runs this collection block.
            default:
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
}
