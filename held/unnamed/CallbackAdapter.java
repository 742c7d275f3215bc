/*
 * Adapts a one-argument Kotlin function call into one of several fixed actions, chosen by the kind
 * byte and using the target and argument captured at construction. Most kinds treat the incoming
 * value as a Number index into the captured list. They forward either the element alone or the
 * index and the element to the captured target. The remaining kinds ignore the input and perform a
 * removal or a stop on the target. Each call only reads the final fields, so instances hold no
 * changing state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class CallbackAdapter implements Function1 {
    /**
     * Selects the branch in invoke; any value outside 0 to 19 falls through to the playback stop
     * branch.
     */
    public final byte kind;

    public final Object target;
    public final Object argument;

    /**
     * Arguments arrive as target, argument, kind, not in field order. The kind decides which casts
     * invoke applies, so a mismatched pairing fails with ClassCastException only when invoke runs.
     */
    public CallbackAdapter(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 ignores the input, removes the captured frame callback from the clock's
                // choreographer and returns Unit.
                ChoreographerFrameClock choreographerFrameClock = (ChoreographerFrameClock) this.target;
                choreographerFrameClock.choreographer.removeFrameCallback((FrameCallback) this.argument);
                return Unit.INSTANCE;
            case 1:
                // Kinds 1 and 2 read the element at the given index and pass only that element to
                // the Transform; an index outside the list makes List.get throw
                // IndexOutOfBoundsException.
                return ((Transform) this.target).invoke(((List) this.argument).get(((Number) obj).intValue()));
            case 2:
                return ((Transform) this.target).invoke(((List) this.argument).get(((Number) obj).intValue()));
            case 3:
                // Index-and-element kinds box the index back to Integer for the two-argument
                // target; with list [a, b, c] and input 2 the target receives (2, c).
                int iIntValue = ((Number) obj).intValue();
                return ((IndexedFunction2) this.target).invoke(Integer.valueOf(iIntValue), ((List) this.argument).get(iIntValue));
            case 4:
                int iIntValue2 = ((Number) obj).intValue();
                return ((IndexedFunction2) this.target).invoke(Integer.valueOf(iIntValue2), ((List) this.argument).get(iIntValue2));
            case 5:
                int iIntValue3 = ((Number) obj).intValue();
                return ((IndexedFunction2) this.target).invoke(Integer.valueOf(iIntValue3), ((List) this.argument).get(iIntValue3));
            case 6:
                int iIntValue4 = ((Number) obj).intValue();
                // Kind 6 casts the argument to ArrayList rather than List, so it needs an
                // ArrayList instance.
                return ((IndexedFunction2) this.target).invoke(Integer.valueOf(iIntValue4), ((ArrayList) this.argument).get(iIntValue4));
            case 7:
                return ((ValueMapper2) this.target).invoke(((List) this.argument).get(((Number) obj).intValue()));
            case 8:
                return ((ValueMapper2) this.target).invoke(((List) this.argument).get(((Number) obj).intValue()));
            case 9:
                int iIntValue5 = ((Number) obj).intValue();
                return ((CallbackDispatcher) this.target).invoke(Integer.valueOf(iIntValue5), ((List) this.argument).get(iIntValue5));
            case 10:
                int iIntValue6 = ((Number) obj).intValue();
                return ((CallbackDispatcher) this.target).invoke(Integer.valueOf(iIntValue6), ((List) this.argument).get(iIntValue6));
            case 11:
                // Kind 11 removes the captured continuation from the tracker's list while holding
                // the monitor of the object in lastTimeMs. The removal therefore cannot interleave
                // with other blocks that lock the same object. The input is ignored.
                TimedSessionTracker timedSessionTracker = (TimedSessionTracker) this.target;
                Object obj2 = timedSessionTracker.lastTimeMs;
                CancellableContinuationImpl cancellableContinuationImpl = (CancellableContinuationImpl) this.argument;
                synchronized (obj2) {
                    ((ArrayList) timedSessionTracker.lastSeenMs).remove(cancellableContinuationImpl);
                }
                return Unit.INSTANCE;
            case 12:
                return ((SwitchFunction2) this.target).invoke(((List) this.argument).get(((Number) obj).intValue()));
            case 13:
                int iIntValue7 = ((Number) obj).intValue();
                return ((CallbackDispatcher) this.target).invoke(Integer.valueOf(iIntValue7), ((List) this.argument).get(iIntValue7));
            case 14:
                int iIntValue8 = ((Number) obj).intValue();
                return ((CallbackDispatcher) this.target).invoke(Integer.valueOf(iIntValue8), ((List) this.argument).get(iIntValue8));
            case 15:
                int iIntValue9 = ((Number) obj).intValue();
                return ((RustFutureCompleteCallback) this.target).invoke(Integer.valueOf(iIntValue9), ((List) this.argument).get(iIntValue9));
            case 16:
                int iIntValue10 = ((Number) obj).intValue();
                return ((RustFutureCompleteCallback) this.target).invoke(Integer.valueOf(iIntValue10), ((List) this.argument).get(iIntValue10));
            case 17:
                int iIntValue11 = ((Number) obj).intValue();
                return ((RustFutureCompleteCallback) this.target).invoke(Integer.valueOf(iIntValue11), ((List) this.argument).get(iIntValue11));
            case 18:
                int iIntValue12 = ((Number) obj).intValue();
                return ((RustFutureCompleteCallback) this.target).invoke(Integer.valueOf(iIntValue12), ((List) this.argument).get(iIntValue12));
            case 19:
                int iIntValue13 = ((Number) obj).intValue();
                return ((RustFutureCompleteCallback) this.target).invoke(Integer.valueOf(iIntValue13), ((List) this.argument).get(iIntValue13));
            default:
                ((PlaybackSession) this.target).stop((PlaybackRequest) this.argument);
                return Unit.INSTANCE;
        }
    }
}
