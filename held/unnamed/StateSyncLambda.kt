/*
 * Brings a set of observable UI states in line with a selected key, a pending key and a force
 * flag. A pending enabled flag is switched off first. It may clear a stale selection and stop
 * there. Otherwise it hides the view and calls the dismiss callback, or only clears the selection
 * and the pending flag.
 */
package unnamed

object AppStateSyncLambdaSingleton {
    fun sync(
        force: Boolean,
        selectedKey: String?,
        pendingKey: String?,
        onDismiss: ImeCallback?,
        enabledState: ValueState<Boolean>,
        selectedState: ValueState<String?>,
        pendingState: ValueState<Boolean>,
        anchorState: ValueState<String?>,
        visibleState: ValueState<Boolean>
    ) {
        if (enabledState.value) {
            val enabledValue = false
            enabledState.value = enabledValue
            val selectedValue = selectedState.value
            // An unforced call for a different key drops the old selection and returns before any
            // visibility change.
            if (selectedValue != null && !force && selectedKey != selectedValue) {
                val newSelected = null
                selectedState.value = newSelected
                AppUiUtils.setBooleanState(pendingState, false)
                return
            }
        }

        // With no selection there is nothing to hide or dismiss.
        val activeKey = selectedState.value ?: return

        if (force) {
            AppUiUtils.setBooleanState(pendingState, true)
        }

        // For example, with force false, selectedKey "a", selection "a" and anchor "b", this is
        // true, so the view is hidden and dismissed.
        val matchesActive = selectedKey == activeKey && selectedKey != anchorState.value
        val shouldClearPending = pendingState.value && !force && pendingKey === null

        if (matchesActive || shouldClearPending) {
            visibleState.value = false
            selectedState.value = null
            pendingState.value = false
            if (onDismiss != null) {
                (onDismiss as DefaultImeCallback).dismiss()
            }
        } else if (!force && pendingKey !== null) {
            // A pending key without force clears the selection but leaves visibility unchanged.
            selectedState.value = null
            pendingState.value = false
        }
    }
}
