/*
 * Combines two ContentPadding values into one: fold threads the accumulator through both, all
 * holds only when both parts hold, and equality and hashing compare the pair in order, so swapping
 * outer and inner gives a different value.
 */
package unnamed

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

// Two elements chained together: [outer] is folded before [inner].
public class CombinedElement(
  public val outer: ContentPadding,
  public val inner: ContentPadding,
) : ContentPadding {
  public override fun <R> fold(initial: R, operation: Function2<R, ElementGlideCallback, R>): R =
      inner.fold(outer.fold(initial, operation), operation)

  public override fun all(predicate: Function1<ElementGlideCallback, Boolean>): Boolean =
      outer.all(predicate) && inner.all(predicate)

  public override fun equals(other: Any?): Boolean = other is CombinedElement && this.outer == other.outer && this.inner == other.inner

  public override fun hashCode(): Int = outer.hashCode() + 31 * inner.hashCode()

  /**
   * Renders the folded elements inside square brackets.
   */
  public override fun toString(): String =
      (fold(StringBuilder("["), VariantLambda(15.toByte())) as StringBuilder).append("]").toString()
}
