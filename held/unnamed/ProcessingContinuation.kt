/*
 * Holds the suspended state of handleEvent: the saved fields keep its values across suspension,
 * and each resume stores the result, sets the sign bit of label and calls handleEvent again with a
 * null event and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

public class ProcessingContinuation(
  public val collector: EventCollector4,
  completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  public var savedFirst: Any? = null
  public var savedSecond: Any? = null
  public var fetchResult: FetchResult? = null
  public var savedFile: Document? = null
  public var result: Result<Any?> = Result.success(null)
  public var label: Int = 0

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    this.label = this.label or Int.MIN_VALUE
    return collector.handleEvent(null, this)
  }
}
