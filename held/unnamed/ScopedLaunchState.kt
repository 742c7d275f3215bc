/*
 * Extends ChannelHost with state for launching coroutines in the node's scope, and enabled mirrors
 * active. The start and end hooks launch work only once started is true, and only when their
 * handler is not the matching HandlerDefaults value. Both launches use UNDISPATCHED, so each block
 * runs in the caller's thread up to its first suspension.
 */
package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class ScopedLaunchState(
  function: (Any?) -> Any?,
  z: Boolean,
  ys: NodeValue<Any?>,
  e: e74,
) : ChannelHost(function, z, ys, e) {
  var scope: jj5? = null
  var active = false
  var startHandler: Function3<*, *, *, *>? = null
  var endHandler: Function3<*, *, *, *>? = null
  var flipped = false

  override val enabled: Boolean
    get() = active

  override fun launchOnStart(l: Long) {
    if (started && startHandler != HandlerDefaults.start) {
      nodeScope().launch(start = CoroutineStart.UNDISPATCHED, block = TimedPrefCoroutine(this, l, null))
    }
  }

  override fun launchOnEnd(he: TerminalStateDone) {
    if (started && endHandler != HandlerDefaults.end) {
      // Nothing is launched while orientation is null.
      this.orientation?.let { current -> nodeScope().launch(start = CoroutineStart.UNDISPATCHED, block = SuspendTask3(this, he, current, null, 9.toByte())) }
    }
  }

  override suspend fun runInScope(af: CollectChannelLambda) {
    val e = this.orientation ?: return
    val priority = Priority.Default
    // This throws if scope is still null once orientation is set.
    coroutineScope(StateScopeBlock(scope!!, SuspendTask3(af, this, e, null, 8.toByte()), null))
  }
}
