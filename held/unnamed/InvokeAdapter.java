/*
 * Bridges a two-argument function call to a VideoPlayerCard render. invoke casts its first
 * argument to a Composer, gets a change code from Preconditions2.resolveCode, and passes that code
 * and the four stored constructor values to AppUiUtils.VideoPlayerCard, then returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class InvokeAdapter implements Function2 {
   public final VideoControls context;
   public final boolean strict;
   public final boolean lenient;
   public final ContentPadding handler;

   public InvokeAdapter(VideoControls context, boolean strict, boolean lenient, ContentPadding handler, int module) {
      this.context = context;
      this.strict = strict;
      this.lenient = lenient;
      this.handler = handler;
   }

   @Override
   public Object invoke(Object a, Object b) {
      // Only the first argument is read, and it must be a Composer or the cast throws.
      Composer composer = (Composer)a;
      int changed = Preconditions2.resolveCode(3081);
      AppUiUtils.VideoPlayerCard(this.context, this.strict, this.lenient, this.handler, composer, changed);
      return Unit.INSTANCE;
   }
}
