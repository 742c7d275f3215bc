/*
 * Keeps the state of a suspended CollectionUtils.collect call: on each resume it records the
 * result, sets the sign bit of label and re-enters collect with three null arguments and itself as
 * the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendCallContinuation4(
  completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  public var savedFirst: Any? = null
  public var savedSecond: Any? = null
  public var savedThird: Any? = null
  public var savedIndex: Int = 0
  public var result: Result<Any?> = Result.success(null)
  public var label: Int = 0

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    this.label = this.label or Int.MIN_VALUE
    return CollectionUtils.collect(null, null, null, this)
  }
}
