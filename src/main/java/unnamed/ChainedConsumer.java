/*
 * Passes its argument to first and then to second, and returns Unit; both byte ids run the same
 * code.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChainedConsumer implements Function1 {
    public final byte $callbackId;
    public final Function1 $first;
    public final Function1 $second;

    public ChainedConsumer(Function1 first, Function1 second, byte b) {
        this.$callbackId = b;
        this.$first = first;
        this.$second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.$callbackId;
        Function1 function1 = this.$second;
        Function1 function12 = this.$first;
        switch (b) {
            case 0:
                // second sees the argument only after first returns, and not at all if first
                // throws.
                function12.invoke(obj);
                function1.invoke(obj);
                return Unit.INSTANCE;
            default:
                function12.invoke(obj);
                function1.invoke(obj);
                return Unit.INSTANCE;
        }
    }
}
