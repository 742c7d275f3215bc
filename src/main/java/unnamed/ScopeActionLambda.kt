/*
 * A suspending block of three arguments that does no work and returns Unit at once, in two
 * variants chosen by kind. invoke ignores its first two arguments, uses the third as the
 * continuation and runs a new instance, with kind 0 staying 0 and any other kind becoming 1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class ScopeActionLambda(
  arity: Int,
  completion: Continuation<Any?>?,
  val kind: Byte,
) : SuspendLambda(arity, completion), Function3<Any?, Any?, Any?, Any?> {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
    val continuation = p3 as Continuation<Any?>
    return when (kind.toInt()) {
      0 -> ScopeActionLambda(3, continuation, 0).invokeSuspend(Result.success(Unit))

      else -> ScopeActionLambda(3, continuation, 1).invokeSuspend(Result.success(Unit))
    }
  }

  // Both variants finish at once without doing any work.
  public override fun invokeSuspend(result: Result<Any?>): Any? {
    result.getOrThrow()
    return Unit
  }
}
