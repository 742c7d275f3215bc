// The coroutine base classes are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import android.util.Log
import kotlin.Function2
import kotlin.Result
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Runs shuffleController.start for trackId once and logs its Boolean result; mode only chooses the
 * log message, since both branches make the same call.
 */
class AutoDjLambda private constructor(
  val mode: Byte,
  val trackId: Long,
  val player: PlaylistPlayer,
  completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
  var spill: Any? = null
  var started: Boolean = false
  var scope: Any? = null

  /**
   * Putting trackId first gives mode 1 (restore message) and putting player first gives mode 0
   * (friend message); create picks the same constructor, so the copy keeps the mode.
   */
  constructor(trackId: Long, player: PlaylistPlayer, completion: Continuation<Any?>?) : this(1, trackId, player, completion)

  constructor(player: PlaylistPlayer, trackId: Long, completion: Continuation<Any?>?) : this(0, trackId, player, completion)

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val copy = if (mode.toInt() == 0) {
      AutoDjLambda(player, trackId, completion as Continuation<Any?>)
    } else {
      AutoDjLambda(trackId, player, completion as Continuation<Any?>)
    }
    copy.scope = value
    return copy as Continuation<Unit>
  }

  override fun invoke(p1: Any?, p2: Any?): Any? {
    // Each invoke makes a fresh copy bound to the given scope and starts it with Unit.
    return (create(p1 as CoroutineScope, p2 as Continuation<*>) as AutoDjLambda).invokeSuspend(Result.success(Unit))
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    val r: Result<Boolean>
    // started is set before start is called, so a resumption after suspension lands here and reads
    // start's result from the resumed value.
    if (this.started) {
      if (!this.started) {
        Logger2.error("call to 'resume' before 'invoke' with coroutine")
        return null
      }
      // A failed result or a non-Boolean value is caught and logged as false.
      r = runCatching { result.getOrThrow() as Boolean }
    } else {
      result.getOrThrow()
      r = runCatching {
        val controller = player.shuffleController
        this.scope = null
        this.spill = null
        this.started = true
        val requested: Any? = if (mode.toInt() == 0) {
          (controller::start as Function2<Any?, Any?, Any?>)(trackId, this)
        } else {
          (controller::start as Function2<Any?, Any?, Any?>)(trackId, this)
        }
        if (requested == COROUTINE_SUSPENDED) {
          // Nothing is logged yet; the message is written when the coroutine resumes through the
          // started branch.
          return COROUTINE_SUSPENDED
        }
        requested as Boolean
      }
    }

    if (mode.toInt() == 0) {
      // Any exception from start, including one thrown before it suspends, shows as false here.
      Log.i("EnginePlayer", "Auto-DJ asked for by a friend: " + r.getOrElse { false })
    } else {
      Log.i("EnginePlayer", "Restored Auto-DJ on track $trackId: " + r.getOrElse { false })
    }
    return kotlin.Unit
  }
}
