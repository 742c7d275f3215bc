/*
 * Wraps a platform KeyEvent; equality and hashing delegate to the wrapped event, and of() is a
 * static factory for Java callers.
 */
package unnamed

import android.view.KeyEvent

class KeyEventWrapper(val keyEvent: KeyEvent) {
    companion object {
        @JvmStatic
        fun of(event: KeyEvent): KeyEventWrapper {
            return KeyEventWrapper(keyEvent = event)
        }
    }

    override fun equals(other: Any?): Boolean =
        other is KeyEventWrapper && keyEvent == other.keyEvent

    override fun hashCode(): Int = keyEvent.hashCode()

    override fun toString(): String = "KeyEvent(nativeKeyEvent=$keyEvent)"
}
