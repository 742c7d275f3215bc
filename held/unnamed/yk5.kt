// The coroutine base classes are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import kotlin.Function2
import kotlin.Result
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// Runs the function o once with a du4 built from p and the scope's coroutine context.
class yk5(
  val o: Function2<Any?, Any?, Any?>,
  val p: ut3,
  completion: Continuation<Any?>?,
  val c: Byte
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
  /**
   * e stays false until o has been started once. Later calls take the second branch.
   */
  var e = false
  var n: Any? = null

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    // invoke always runs a fresh copy. It carries o, p and c and keeps the scope in n.
    val copy = yk5(o, p, completion as Continuation<Any?>, c)
    copy.n = value
    return copy as Continuation<Unit>
  }

  override fun invoke(p1: Any?, p2: Any?): Any? {
    return (create(p1 as CoroutineScope, p2 as Continuation<*>) as yk5).invokeSuspend(Result.success(Unit))
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    // If we haven't started yet...
    if (e.not()) {
      result.getOrThrow()
      val p2 = n as CoroutineScope
      val p1 = du4(p, p2.coroutineContext)

      e = true
      // If o suspends, the next resume finds e true, rethrows any failure and returns Unit.
      if (o(p1, this) == COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
      }
      return Unit
    } else {
      if (e) {
        result.getOrThrow()
        return Unit
      }
      Logger2.error("call to 'resume' before 'invoke' with coroutine")
      return null
    }
  }
}
