/*
 * Keyboard-action callback that ignores the handler it receives beyond a null check and passes its
 * stored string to its stored action. Every kind runs the same steps and returns Unit.
 */
package unnamed;

import androidx.compose.foundation.text.input.KeyboardActionHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionInvoker implements Function1 {
    public final Function1 action;
    public final String argument;
    public final byte kind;

    public ActionInvoker(byte b, String str, Function1 function1) {
        this.kind = b;
        this.action = function1;
        this.argument = str;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.kind;
        String str = this.argument;
        Function1 function1 = this.action;
        switch (b) {
            case 0:
                ((KeyboardActionHandler) obj).getClass();
                // The action receives the fixed argument, never anything taken from the handler.
                function1.invoke(str);
                return Unit.INSTANCE;
            default:
                ((KeyboardActionHandler) obj).getClass();
                function1.invoke(str);
                return Unit.INSTANCE;
        }
    }
}
