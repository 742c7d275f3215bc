/*
 * An input that needs a host before cancel is called and ends in error without one. Cancel tells
 * the host when the input is inactive, and it always clears active.
 */
package unnamed

abstract class PointerInput {
    var host: RetryingLoader? = null

    open fun onStateChanged(enabled: Boolean) {}

    fun cancel() {
        val h = host
        if (h != null) {
            val isEnabled = active
            if (!isEnabled) {
                h.notifyInput(this, null)
            }
            val s = h.dispatchState as InputDispatchState
            val c = h.owner as DispatcherOwner
            // Dispatch state is reset only while this input is the active one at priority -1. A
            // pending callback is preferred to the priority -1 callback, and the owner's fallback
            // runs when neither exists.
            if (this == s.activeInput && -1 == s.activePriority) {
                val cancel = s.pendingCallback ?: s.callbackFor(-1)
                s.pendingCallback = null
                s.activePriority = 0
                s.activeInput = null
                if (cancel == null) {
                    (c.fallback as FallbackHandler).onCancel.run()
                } else {
                    cancel.onCancelled()
                }
                s.state.value = DispatchIdle
            }
            active = false
            return
        }
        error("This input is not added to any dispatcher.")
    }

    var active = false
}
