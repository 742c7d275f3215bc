// The coroutine base classes are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import androidx.work.Data
import com.garmetix.core.podcasts.PodcastDownloadWorker
import kotlin.Function2
import kotlin.Result
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

/**
 * Handles one progress fraction per invocation: it publishes the fraction through
 * worker.setProgress when the whole percent changes, and at every multiple of 5 it also replaces
 * the foreground info.
 */
class ProgressLambda2(
  val lastProgress: Ref.IntRef,
  val worker: PodcastDownloadWorker,
  val episodeId: String,
  completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
  var fraction: Float = 0f
  var percent: Int = 0
  var spillWorker: PodcastDownloadWorker? = null
  var label: Byte = 0

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val copy = ProgressLambda2(lastProgress, worker, episodeId, completion as Continuation<Any?>)
    // lastProgress is shared by every copy, so the duplicate check spans calls.
    copy.fraction = (value as Number).toFloat()
    return copy as Continuation<Unit>
  }

  override fun invoke(p1: Any?, p2: Any?): Any? {
    return (create((p1 as Number).toFloat(), p2 as Continuation<*>) as ProgressLambda2).invokeSuspend(Result.success(Unit))
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    val fraction = this.fraction
    val percent: Int
    when (label.toInt()) {
      0 -> {
        result.getOrThrow()
        // This truncates: 0.237 gives 23 and 0.999 gives 99.
        percent = (100f * fraction).toInt()
        // Repeated fractions within the same percent, for example 0.231 then 0.238, skip all work.
        if (percent == lastProgress.element) {
          return Unit
        }
        lastProgress.element = percent
        val builder = Data.Builder()
        builder.putFloat("progress", fraction)
        val data = builder.build()
        // percent is saved and label set to 1 before setProgress, so a suspended call resumes at
        // branch 1 with percent restored.
        this.percent = percent
        this.label = 1
        if ((worker::setProgress as Function2<Any?, Any?, Any?>)(data, this) == COROUTINE_SUSPENDED) {
          return COROUTINE_SUSPENDED
        }
      }
      1 -> {
        percent = this.percent
        // A failed setProgress is rethrown here, unlike in the label 2 branch.
        result.getOrThrow()
      }
      2 -> {
        // Resumed after setForeground; its failure is swallowed.
        runCatching { result.getOrThrow() }
        return Unit
      }
      else -> {
        Logger2.error("call to 'resume' before 'invoke' with coroutine")
        return null
      }
    }
    // A percent of 23 stops here; 25 goes on to a foreground update.
    if (percent % 5 != 0) {
      return Unit
    }
    // Failures while updating the foreground info are ignored.
    runCatching {
      val info = worker.createProgressForegroundInfo(percent, episodeId)
      spillWorker = null
      this.percent = percent
      // Label 2 routes a resumption to the branch that ignores setForeground's outcome.
      this.label = 2
      if ((worker::setForeground as Function2<Any?, Any?, Any?>)(info, this) == COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
      }
    }
    return Unit
  }
}
