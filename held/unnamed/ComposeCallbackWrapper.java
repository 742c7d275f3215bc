/*
 * Replays one of two setting rows with stored arguments when invoked with a composer and a changed
 * value. Kind 0 calls editableSetting and kind 1 calls choiceSetting. payload and action are typed
 * loosely because their real types depend on kind: two Function1 callbacks for the editable row,
 * or a Pair array and a Function0 for the choice row. flags and mode are passed back as stored,
 * except that bit 0 of flags is forced on.
 */
package unnamed;

import kotlin.Function;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Re-invokes one of two setting composables with the captured arguments; kind picks which
public final class ComposeCallbackWrapper implements Function2 {
   public final byte kind;
   public final String first;
   public final String second;
   public final IpodSkin modifier;
   public final Object payload;
   public final Function action;
   public final boolean enabled;
   public final int flags;
   public final byte mode;

   /**
    * This is the choice-row constructor and sets kind 1. payload is the Pair option array and
    * action is the click callback.
    */
   public ComposeCallbackWrapper(String first, String second, IpodSkin modifier, Pair[] payload, Function0 action, boolean enabled, int flags, int mode) {
      kind = 1;
      this.first = first;
      this.second = second;
      this.modifier = modifier;
      this.payload = payload;
      this.action = action;
      this.enabled = enabled;
      this.flags = flags;
      this.mode = (byte) mode;
   }

   /**
    * This is the editable-row constructor and sets kind 0. Its parameter order differs from the
    * choice constructor, and payload and action are both Function1.
    */
   public ComposeCallbackWrapper(String first, Function1 payload, Function1 action, IpodSkin modifier, String second, boolean enabled, int flags, int mode) {
      kind = 0;
      this.first = first;
      this.payload = payload;
      this.action = action;
      this.modifier = modifier;
      this.second = second;
      this.enabled = enabled;
      this.flags = flags;
      this.mode = (byte) mode;
   }

   public final Object invoke(Object composer, Object changed) {
      byte kind = this.kind;
      int flags = this.flags;
      Function action = this.action;
      Object payload = this.payload;
      switch (kind) {
         case 0: {
            Function1 onValue = (Function1) payload;
            Function1 onAction = (Function1) action;
            Composer2 currentComposer = (Composer2) composer;
            ((Integer) changed).getClass();
            // Bit 0 is set before updateChangedFlags; for example, stored flags 6 become 7.
            int updatedFlags = Preconditions2.updateChangedFlags(flags | 1);
            MediaUtil.editableSetting(first, onValue, onAction, modifier, second, enabled, currentComposer, updatedFlags, mode);
            return Unit.INSTANCE;
         }
         default: {
            Pair[] options = (Pair[]) payload;
            Function0 onClick = (Function0) action;
            Composer2 currentComposer = (Composer2) composer;
            ((Integer) changed).getClass();
            int updatedFlags = Preconditions2.updateChangedFlags(flags | 1);
            // The argument sequence matches the editable call, but payload and action carry the
            // choice-row types.
            MediaUtil.choiceSetting(first, second, modifier, options, onClick, enabled, currentComposer, updatedFlags, mode);
            return Unit.INSTANCE;
         }
      }
   }
}
