/*
 * Keeps a focus handle acquired only while the node is focused. Focus changes from the delegated
 * observer and changes in observed reads both re-read currentFocusHandle, release the held handle
 * and acquire the new one.
 */
package unnamed

import androidx.compose.ui.focus.FocusState

internal class FocusTrackingNode :
    BaseNode2(),
    FocusAware,
    LifecycleNode {
    private var focusHandle: FocusHandle? = null

    private val focusObserver = FocusObserver(onFocusStateChange = ::onFocusStateChange)
        .also(::delegate)

    private fun onFocusStateChange(previousState: FocusState, currentState: FocusState) {
        if (previousState.isFocused != currentState.isFocused) {
            var handle: FocusHandle? = null
            // The handle is read through observeReads. A focused node swaps handles,
            // releasing the old one before acquiring the new one; an unfocused node releases it.
            Preconditions2.observeReads(this) { handle = currentFocusHandle() }
            if (focusObserver.focusState.isFocused) {
                this.focusHandle?.release()
                handle?.acquire()
                this.focusHandle = handle
            } else {
                this.focusHandle?.release()
                this.focusHandle = null
            }
        }
    }

    /**
     * Runs when a value read inside observeReads changes. Only a focused node swaps to the fresh
     * handle; an unfocused node keeps no handle.
     */
    override fun onObservedReadsChanged() {
        var handle: FocusHandle? = null
        Preconditions2.observeReads(this) { handle = currentFocusHandle() }
        if (focusObserver.focusState.isFocused) {
            this.focusHandle?.release()
            handle?.acquire()
            this.focusHandle = handle
        }
    }
}
