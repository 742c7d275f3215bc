/*
 * Runs one fetch of a track's data as a coroutine body: invoke builds a fresh copy through create
 * and starts it. The first pass marks started and calls fetchByKind with the track id, the kind
 * and itself; if that suspends, the later resume takes the started branch, where only a failure is
 * left to log.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the lyrics (variant 0) or the metadata (any other variant) of a track on demand. Failures other than
 * cancellation are only logged.
 */
public class OnDemandFetchLambda(
  public val repository: Controller,
  public val trackId: String,
  completion: Continuation<Any?>?,
  public val variant: Byte,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
  /**
   * False on the first entry, true once the fetch has been called.
   */
  public var started: Boolean = false

  @Suppress("UNCHECKED_CAST")
  public override fun create(`value`: Any?, completion: Continuation<*>): Continuation<Unit> =
      OnDemandFetchLambda(repository, trackId, completion as Continuation<Any?>, variant)

  public override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
      (create(p1, p2) as OnDemandFetchLambda).invokeSuspend(Result.success(Unit))

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    val failureMessage: String = if (variant.toInt() == 0) "On-demand lyrics fetch failed for " else
        "On-demand metadata fetch failed for "
    val kind: String = if (variant.toInt() == 0) "LYRICS" else "METADATA"
    fun handle(ex: Exception) {
      // Cancellation is rethrown so the coroutine still stops.
      if (ex is CancellationException) {
        throw ex
      }
      Log.w("DylaEnrich", failureMessage + trackId, ex)
    }
    if (started) {
      // Resumed after the fetch suspended: only its failure is left to handle.
      try {
        result.getOrThrow()
      } catch (e: java.lang.Exception) {
        handle(e)
      }
    } else {
      // A failure handed to the first entry throws here, outside the try, so it is not logged.
      result.getOrThrow()
      try {
        started = true
        val r = (repository::fetchByKind as Function3<Any?, Any?, Any?, Any?>)(trackId, kind, this)
        if (r === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
      } catch (e: java.lang.Exception) {
        handle(e)
      }
    }
    // Reached on success and after a logged failure alike.
    return Unit
  }
}
