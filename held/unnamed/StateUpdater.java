/*
 * Callback that performs one of several state updates, chosen by the kind byte fixed at
 * construction. Most kinds write the argument, or a value derived from it, into the shared state
 * holder. Others read the holder to set a scale, put a reply action into a message builder, or
 * call the onShown callback stored in the state.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public final class StateUpdater implements Function1 {
    /**
     * Selects the switch branch in invoke: values 0 to 12 each have their own case, and any other
     * value takes the default branch.
     */
    public final byte kind;
    public final StateHolder state;

    public StateUpdater(StateHolder mutableState, byte b) {
        this.kind = b;
        this.state = mutableState;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        StateHolder mutableState = this.state;
        switch (b) {
            case 0:
                mutableState.setValue((ReadableSource) obj);
                return Unit.INSTANCE;
            case 1:
                mutableState.setValue((ReadableSource) obj);
                return Unit.INSTANCE;
            case 2:
                BooleanChoice choice = (BooleanChoice) obj;
                // Writes one of the two stored values, chosen by the choice's selected flag.
                if (choice.selected) {
                    mutableState.setValue(choice.whenTrue);
                } else {
                    mutableState.setValue(choice.whenFalse);
                }
                return Unit.INSTANCE;
            case 3:
                List list = (List) obj;
                // This is the only kind that checks for a null holder; with a null holder the list
                // is dropped.
                if (mutableState != null) {
                    mutableState.setValue(list);
                }
                return Unit.INSTANCE;
            case 4:
                MessageBuilder builder = (MessageBuilder) obj;
                builder.getClass();
                // Puts one action labelled Reply under the reply key; its toggle action keeps a
                // reference to the same state holder.
                List listOf = CollectionsKt.listOf(new NamedAction("Reply", new ToggleSettingsAction(mutableState, (byte) 8)));
                KProperty[] kPropertyArr = MessageTemplates.properties;
                NodeKey nodeKey = MessageKeys.replyKey;
                KProperty kProperty = MessageTemplates.properties[31];
                nodeKey.getClass();
                builder.put(nodeKey, listOf);
                return Unit.INSTANCE;
            case 5:
                Boolean bool = (Boolean) obj;
                bool.booleanValue();
                mutableState.setValue(bool);
                return Unit.INSTANCE;
            case 6:
                LayoutParamsSink sink = (LayoutParamsSink) obj;
                sink.getClass();
                float f = 1.0f;
                // The scale is 0.965 while the state holds true and 1 otherwise, and it is applied
                // equally on both axes.
                if (((Boolean) mutableState.getValue()).booleanValue()) {
                    f = 0.965f;
                }
                sink.setScaleX(f);
                sink.setScaleY(f);
                return Unit.INSTANCE;
            case 7:
                ReadableSource source = (ReadableSource) obj;
                source.getClass();
                // Takes the low 32 bits of the returned long and reads them as a float's raw bits.
                mutableState.setValue(Float.valueOf(Float.intBitsToFloat((int) (source.skipBytes(0L) & 4294967295L))));
                return Unit.INSTANCE;
            case 8:
                mutableState.setValue((CachedValue) obj);
                return Unit.INSTANCE;
            case 9:
                DelayValue delayValue = (DelayValue) obj;
                mutableState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 10:
                String str = (String) obj;
                str.getClass();
                mutableState.setValue(str);
                return Unit.INSTANCE;
            case 11:
                String str2 = (String) obj;
                str2.getClass();
                mutableState.setValue(str2);
                return Unit.INSTANCE;
            case 12:
                // Calls onShown with true only for a true argument; false does nothing.
                if (((Boolean) obj).booleanValue()) {
                    ((Talk) mutableState.getValue()).onShown.invoke(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            default:
                ((Info) obj).getClass();
                ((Talk) mutableState.getValue()).onShown.invoke(Boolean.TRUE);
                // Unlike every other branch, returns a new Adapter over the same holder instead of
                // Unit, after calling onShown.
                return new Adapter((byte) 4, mutableState);
        }
    }
}
