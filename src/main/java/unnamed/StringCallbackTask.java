/*
 * A zero-argument task that passes a stored string to a Function1. Kinds 0 to 2 pass the string
 * unchanged. Any other kind first checks it against OfflineRadioHost.PIPER_ENGINE_IDS.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StringCallbackTask implements Function0 {
    public final byte kind;
    public final Function1 callback;
    public final String value;

    public StringCallbackTask(byte b, String str, Function1 function1) {
        this.kind = b;
        this.callback = function1;
        this.value = str;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        String str = this.value;
        Function1 function1 = this.callback;
        switch (kind) {
            case 0:
                function1.invoke(str);
                return Unit.INSTANCE;
            case 1:
                function1.invoke(str);
                return Unit.INSTANCE;
            case 2:
                function1.invoke(str);
                return Unit.INSTANCE;
            default:
                // The null check comes first, so contains is never called with null. A null or
                // unlisted id is replaced with the fixed fallback id before the callback runs.
                if (str == null || !OfflineRadioHost.PIPER_ENGINE_IDS.contains(str)) {
                    str = "dyla:piper-duo";
                }
                function1.invoke(str);
                return Unit.INSTANCE;
        }
    }
}
