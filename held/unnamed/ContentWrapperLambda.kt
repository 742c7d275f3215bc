/*
 * Two-argument callback that ignores its int argument, sets the lowest bit of the captured changed
 * flags, passes them through updateChangedFlags, and calls observeStateChange with modifier,
 * content and the given Composer.
 */
package unnamed

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

public class ContentWrapperLambda(
  public val modifier: Modifier2,
  public val content: Function0<Unit>,
  public val changed: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
  public override fun invoke(p1: Composer, p2: Int) {
    val it: Int = Preconditions2.updateChangedFlags(changed or 1)
    AnimationSpecs.observeStateChange(modifier, content, p1, it)
  }
}
