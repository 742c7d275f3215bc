// The coroutine base classes are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Carries Controller.load's state across suspensions; load is re-entered with null as its first
 * argument, so what it needs on resumption sits in these fields.
 */
class SuspendingContinuation(
  val owner: Controller,
  previous: ContinuationImpl,
) : ContinuationImpl(previous) {
  var spill1: Any? = null
  var spill2: Any? = null
  var spill3: Any? = null
  var spill4: Any? = null
  var spill5: Any? = null
  var spill6: Any? = null
  var spill7: Any? = null
  var spill8: Any? = null
  var spill9: Any? = null
  var extraFlags: Int = 0
  var result: Any? = null
  var label: Int = 0

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result.value
    // The sign bit of label is set on each resumption, leaving the low bits untouched.
    this.label = this.label or Int.MIN_VALUE
    return owner.load(null, this)
  }
}
