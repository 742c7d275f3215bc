/*
 * Defers passing a stored int to a callback, with the variant choosing the form. Variant 0 passes
 * the decimal string, and every other variant passes the boxed Integer. The result is always Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IntDispatchTask implements Function0 {
    public final byte variant;
    public final Function1 callback;
    public final int value;

    public IntDispatchTask(Function1 function1, int i, byte b) {
        this.variant = b;
        this.callback = function1;
        this.value = i;
    }

    @Override
    public final Object invoke() {
        byte i = this.variant;
        int i2 = this.value;
        Function1 function1 = this.callback;
        switch (i) {
            case 0:
                // For example, value 42 is passed as "42" and -7 as "-7".
                function1.invoke(String.valueOf(i2));
                break;
            case 1:
                // Case 1 and the default branch do the same thing.
                function1.invoke(Integer.valueOf(i2));
                break;
            default:
                function1.invoke(Integer.valueOf(i2));
                break;
        }
        return Unit.INSTANCE;
    }
}
