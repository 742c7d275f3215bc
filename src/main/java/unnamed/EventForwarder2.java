/*
 * A zero-argument callback that passes one value from a ChatMessage to a callback. Kind 0 sends
 * the timestamp and any other kind sends the text. When that value is null, the callback is not
 * called.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class EventForwarder2 implements Function0 {
    public final byte kind;
    public final ChatMessage source;
    public final Function1 callback;

    public EventForwarder2(ChatMessage message, Function1 function1, byte b) {
        this.kind = b;
        this.source = message;
        this.callback = function1;
    }

    @Override
    public final Object invoke() {
        byte b = this.kind;
        Function1 function1 = this.callback;
        // The value is read when invoke runs, not when the forwarder is built.
        switch (b) {
            case 0:
                Long lTimestamp = this.source.getTimestamp();
                if (lTimestamp != null) {
                    function1.invoke(lTimestamp);
                    break;
                }
                break;
            default:
                String strText = this.source.getText();
                if (strText != null) {
                    function1.invoke(strText);
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
