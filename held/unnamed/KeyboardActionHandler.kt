/*
 * Maps an integer IME action to a response. A callback set in keyboardActions takes priority;
 * without one, actions 5 and 6 move focus and 7 hides the keyboard through imeCallback. It returns
 * true only when something handled the action.
 */
package unnamed

internal class KeyboardActionHandler(val imeCallback: ImeCallback?) {
    lateinit var keyboardActions: ImeActionHandlers
    lateinit var focusManager: FocusController

    fun performImeAction(i: Int): Boolean {
        val invoke: ((KeyboardActionHandler) -> Unit)? = when (i) {
            // Actions 0 and 1 have no handler and end at return false.
            1, 0 -> null
            2 -> keyboardActions.onGo
            3 -> keyboardActions.onSearch
            4 -> keyboardActions.onSend
            // 5 and 6 never take a callback, so they always reach the focus moves below.
            5, 6 -> {
                // Still fails while keyboardActions is unset.
                keyboardActions
                null
            }
            // If onDone is null, 7 falls back to hiding the keyboard, and returns false when
            // imeCallback is also null.
            7 -> keyboardActions.onDone
            else -> {
                // Unknown action numbers are logged and reported as not handled.
                Logger3.illegalState("invalid ImeAction")
                return false
            }
        }

        if (invoke != null) {
            invoke.invoke(this)
            return true
        } else if (i == 6) {
            (focusManager as FocusControllerImpl).moveFocus(1, true)
            return true
        } else if (i == 5) {
            (focusManager as FocusControllerImpl).moveFocus(2, true)
            return true
        } else if (i == 7) {
            val imeCallback = imeCallback
            if (imeCallback != null) {
                (imeCallback as ImeActionRunner).hideKeyboard()
                return true
            }
        }
        return false
    }
}
