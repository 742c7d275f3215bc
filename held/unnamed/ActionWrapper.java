/*
 * Stores the arguments of one of two composable calls and replays that call when invoked with a
 * composer and a changed value. Which constructor ran fixes kind, and kind picks the branch in
 * invoke. The shared first, second and flag fields hold different types per kind, so the casts in
 * each branch must match the constructor that built the instance.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Re-invokes either the message card (kind 0) or the media header (kind 1) with the captured arguments
public final class ActionWrapper implements Function2 {
   public final byte kind;
   public final Object first;
   public final boolean flag;
   public final Object second;

   /**
    * The trailing changed argument is not stored. Both branches of invoke pass
    * updateChangedFlags(1) instead.
    */
   public ActionWrapper(ChatMessage first, boolean flag, Function0 second, int changed) {
      this.kind = 0;
      this.first = first;
      this.flag = flag;
      this.second = second;
   }

   public ActionWrapper(String first, String second, boolean flag, int changed) {
      this.kind = 1;
      this.first = first;
      this.second = second;
      this.flag = flag;
   }

   public final Object invoke(Object composer, Object changed) {
      byte kind = this.kind;
      boolean flag = this.flag;
      Object second = this.second;
      Object first = this.first;
      switch (kind) {
         case 0: {
            ChatMessage message = (ChatMessage) first;
            Function0 action = (Function0) second;
            Composer2 currentComposer = (Composer2) composer;
            ((Integer) changed).getClass();
            ChatUiKt.renderMessageCard(message, flag, action, currentComposer, Preconditions2.updateChangedFlags(1));
            return Unit.INSTANCE;
         }
         default: {
            String title = (String) first;
            String subtitle = (String) second;
            Composer2 currentComposer = (Composer2) composer;
            ((Integer) changed).getClass();
            // The argument order differs from the card branch: the flags and the composer come
            // before the two strings here.
            ComposeUtils.ShowMediaHeader(Preconditions2.updateChangedFlags(1), currentComposer, title, subtitle, flag);
            return Unit.INSTANCE;
         }
      }
   }
}
