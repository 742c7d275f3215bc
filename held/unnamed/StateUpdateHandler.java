/*
 * Handles three kinds of UI event, chosen by the kind byte, and each one updates the shared ut3
 * state and calls one callback on the DraggableList. The same state holds a String for kind 0 and
 * a Boolean for kind 1. Each cast and getClass() call throws on a wrong-typed or null argument.
 * The default kind calls onReact before clearing the flag.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class StateUpdateHandler implements Function1 {
    public final byte kind;
    public final DraggableList dragDropState;
    public final ut3 mutableState;

    public StateUpdateHandler(DraggableList dragDropState, ut3 mutableState, byte kind) {
        this.kind = kind;
        this.dragDropState = dragDropState;
        this.mutableState = mutableState;
    }

    @Override
    public final Object invoke(Object obj) {
        byte kind = this.kind;
        ut3 state = this.mutableState;
        DraggableList actions = this.dragDropState;
        switch (kind) {
            case 0: {
                String text = (String) obj;
                text.getClass();
                // Input is cut to its first 2000 characters and stored before onTyping runs, so
                // onTyping sees the stored text. A 2500-character paste stores 2000 characters and
                // sends true; an empty string sends false.
                state.setValue(StringsKt.take(text, 2000));
                actions.onTyping.invoke(((String) state.getValue()).length() > 0);
                return Unit.INSTANCE;
            }
            case 1: {
                PlayerRef ref = (PlayerRef) obj;
                ref.getClass();
                state.setValue(Boolean.FALSE);
                actions.onInvite.invoke(ref);
                return Unit.INSTANCE;
            }
            default: {
                String text2 = (String) obj;
                text2.getClass();
                actions.onReact.invoke(text2);
                StateHelpers.clearFlag(state);
                return Unit.INSTANCE;
            }
        }
    }
}
