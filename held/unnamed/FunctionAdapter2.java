/*
 * Provides one Function2 callback with two paths chosen by kind, which is fixed by the constructor
 * used. Kind 0 calls BoardRenderer.render with a Target, and kind 1 calls ChatUiKt.renderTimeline
 * with a List. Both paths pass the stored padding and time value and return Unit.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FunctionAdapter2 implements Function2 {
  public final byte kind;
  public final Object target;
  public final ContentPadding dataSource;
  public final long timeUs;

  @Override
  public final Object invoke(Object p1, Object p2) {
    // Only p1 is read, as the Composer2. Preconditions2.validate(1) is called again on every
    // invocation.
    switch (this.kind) {
      case 0:
        Composer2 c = (Composer2) p1;
        int updatedFlags = Preconditions2.validate(1);
        BoardRenderer.render((Target) this.target, this.dataSource, this.timeUs, c, updatedFlags);
        return Unit.INSTANCE;
      default:
        Composer2 c2 = (Composer2) p1;
        int updatedFlags2 = Preconditions2.validate(1);
        ChatUiKt.renderTimeline(
            (List) this.target, this.timeUs, this.dataSource, c2, updatedFlags2);
        return Unit.INSTANCE;
    }
  }

  /**
   * This constructor sets kind to 1, so target must be a List for the cast in invoke.
   */
  public FunctionAdapter2(List action, long playTimeUs, ContentPadding contentPadding, int i) {
    this.kind = 1;
    this.target = action;
    this.timeUs = playTimeUs;
    this.dataSource = contentPadding;
  }

  public FunctionAdapter2(
      Target state, ContentPadding contentPadding, long timeMs, int flags) {
    this.kind = 0;
    this.target = state;
    this.dataSource = contentPadding;
    this.timeUs = timeMs;
  }
}
