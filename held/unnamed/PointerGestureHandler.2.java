package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

/**
 * Starts one of three gesture blocks in the pointer input scope. Kind picks the block, and the
 * type of state depends on kind.
 */
public final class PointerGestureHandler implements PointerInputEventHandler
{
    public final byte kind;
    public final boolean flag;
    public final Function1 block;
    public final Object state;

    @Override
    public final Object invoke(final GestureInputScope pointerInputScope, final Continuation continuation) {
        switch (kind) {
            case 0: {
                final StateHolder stateHolder = (StateHolder)state;
                final Object invoke = Scheduler.launch(pointerInputScope, null, null, null, new GestureBlock(flag, pointerInputScope, stateHolder, block), continuation, 7);
                // If launch suspends, the suspension marker is returned so the caller suspends
                // too. A completed result is reported as Unit.
                return invoke != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : invoke;
            }
            case 1: {
                final ScrollAccessor3 scrollAccessor3 = (ScrollAccessor3)state;
                // Kinds 1 and 2 use the byte-tagged GestureBlock constructor and pass flag last.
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

    public PointerGestureHandler(final boolean flag, final Object state, final Function1 block, final byte kind) {
        this.kind = kind;
        this.flag = flag;
        this.state = state;
        this.block = block;
    }
}
