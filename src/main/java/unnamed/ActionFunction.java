/*
 * One-argument callback acting on a ChatViewModel by kind. Kind 0 turns listening on and returns a
 * TalkFunction with kind 1 for the same model; kind 1 searches with false, and any other kind
 * searches with true.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionFunction implements Function1 {
    public final byte kind;
    public final ChatViewModel target;

    public ActionFunction(ChatViewModel chatViewModel, byte b) {
        this.kind = b;
        this.target = chatViewModel;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch(this.kind) {
            case 0: {
                ((androidx.compose.runtime.DisposableEffectScope)obj).getClass();
                this.target.setListening(true);
                return new TalkFunction(this.target, ((byte)1));
            }
            // Casting obj to String throws for other argument types, and a null argument throws
            // NullPointerException.
            case 1: {
                ((String)obj).getClass();
                this.target.runSearch(((String)obj), false);
                return Unit.INSTANCE;
            }
            default: {
                ((String)obj).getClass();
                this.target.runSearch(((String)obj), true);
                return Unit.INSTANCE;
            }
        }
    }
}
