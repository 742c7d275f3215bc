/*
 * Carries the suspended state of delegate.saveEpisode: resuming stores the result, sets the sign
 * bit of label and calls saveEpisode again through a function cast, passing null as its argument
 * and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

public class DelegatingContinuation(
  public val delegate: EpisodeRepository,
  completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
  public var savedFirst: Any? = null
  public var savedSecond: Any? = null
  public var result: Result<Any?> = Result.success(null)
  public var label: Int = 0

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    this.label = this.label or Int.MIN_VALUE
    return (delegate::saveEpisode as Function2<Any?, Any?, Any?>)(null, this)
  }
}
