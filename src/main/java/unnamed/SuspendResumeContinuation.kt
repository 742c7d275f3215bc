// The coroutine base classes are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resumes EpisodeRepository.getCachedBytes with a null argument and itself as continuation;
 * spill1, result and label carry its state, and result holds result.value rather than the Result.
 */
class SuspendResumeContinuation(
  val owner: EpisodeRepository,
  previous: ContinuationImpl,
) : ContinuationImpl(previous) {
  var spill1: Any? = null
  var result: Any? = null
  var label: Int = 0

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result.value
    this.label = this.label or Int.MIN_VALUE
    return (owner::getCachedBytes as Function2<Any?, Any?, Any?>)(null, this)
  }
}
