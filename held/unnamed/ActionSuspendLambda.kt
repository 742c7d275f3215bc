/*
 * Runs one suspending call selected by kind and completes with Unit: a pre-fling dispatch on the
 * target's dispatcher with value, a lookup of value in the view model's catalog repository, or an
 * animation of the target with value wrapped in a DelayValue. The started flag divides each run
 * into a first pass, which makes the call, and a resumed pass, which only checks the delivered
 * result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * One suspending step on [target] with [value]; [kind] selects which step:
 * 0 pre-fling, 1 favourite update, 2 animation.
 */
class ActionSuspendLambda(
  val target: Any?,
  val value: Long,
  completion: Continuation<Any?>?,
  val kind: Byte,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
  /**
   * Set before the call, so a resumed invokeSuspend skips straight to finishing.
   */
  @JvmField
  var started: Boolean = false

  @Suppress("UNCHECKED_CAST")
  override fun create(input: Any?, completion: Continuation<*>): Continuation<Unit> {
    val continuation = completion as Continuation<Any?>
    // Copies target, value and kind into a new instance; a target of the wrong type for its kind
    // fails here with ClassCastException.
    val lambda = when (kind.toInt()) {
      0 -> ActionSuspendLambda(target as FlingTarget, value, continuation, 0)
      1 -> ActionSuspendLambda(target as PlayerViewModel, value, continuation, 1)
      else -> ActionSuspendLambda(target as AnimatableValue, value, continuation, 2)
    }
    return lambda as Continuation<Unit>
  }

  override fun invoke(p1: Any?, p2: Any?): Any? {
    return (create(p1, p2 as Continuation<*>) as ActionSuspendLambda).invokeSuspend(Result.success(Unit))
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    when (kind.toInt()) {
      0 -> {
        result.getOrThrow()
        if (!started) {
          val dispatcher = (target as FlingTarget).dispatcher
          started = true
          if (dispatcher.dispatchPreFling(value, this) === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
          }
        }
        return Unit
      }

      1 -> {
        val viewModel = target as PlayerViewModel
        if (!started) {
          result.getOrThrow()
        }
        // After resumption the result is checked inside the try, so an IOException raised by the
        // lookup is caught below rather than propagated.
        try {
          if (started) {
            result.getOrThrow()
          } else {
            val repository = viewModel.catalogRepository
            started = true
            if (repository.containsTrackId(value, this) === COROUTINE_SUSPENDED) {
              return COROUTINE_SUSPENDED
            }
          }
        } catch (_: IOException) {
          viewModel.notificationState.value = "Couldn\u2019t save your favourite. Please try again."
        }
        return Unit
      }

      else -> {
        result.getOrThrow()
        if (!started) {
          started = true
          if (AnimatableValue.animate(target as AnimatableValue, DelayValue(value), MotionSpecs.DEFAULT, this, 12) === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
          }
        }
        return Unit
      }
    }
  }
}
