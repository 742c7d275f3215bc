/*
 * Computes window layout flags from the constructor options and compares instances by those flags
 * and a set of fixed attributes.
 */
package unnamed

import android.view.WindowManager
import androidx.compose.ui.window.SecureFlagPolicy as InheritMode

class WindowFlagSet(playback: Boolean, autoPip: InheritMode, edgeToEdge: Boolean, toolbar: Int) {
    val flags: Int
    val inheritsSecurity: Boolean = autoPip == InheritMode.Inherit
    val enabled: Boolean = true
    val visible: Boolean = true
    val active: Boolean = true
    val windowType: Short = 1002
    init {
        var flags = 0
        // Both branches watch outside touches; outside playback the window also refuses focus.
        if (!playback) {
            flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        } else {
            flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        }
        // Only SecureOn adds FLAG_SECURE; Inherit leaves it off and is recorded in
        // inheritsSecurity instead.
        if (autoPip == InheritMode.SecureOn) {
            flags = flags or WindowManager.LayoutParams.FLAG_SECURE
        }
        // Example: playback false, SecureOn and edgeToEdge false give WATCH_OUTSIDE_TOUCH,
        // NOT_FOCUSABLE, SECURE and LAYOUT_NO_LIMITS.
        if (!edgeToEdge) {
            flags = flags or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        }
        this.flags = flags
    }

    /**
     * Two sets built from different options are equal when they produce the same flags and the
     * same inheritsSecurity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WindowFlagSet) return false
        return flags == other.flags &&
            inheritsSecurity == other.inheritsSecurity &&
            enabled == other.enabled &&
            visible == other.visible &&
            active == other.active &&
            windowType == other.windowType
    }

    override fun hashCode(): Int {
        var result = flags
        result = 31 * result + inheritsSecurity.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + visible.hashCode()
        result = 31 * result + active.hashCode()
        // Always-false option slot, kept in the hash layout
        result = 31 * result + false.hashCode()
        result = 31 * result + windowType
        // Always-null slot, hashes to 0
        return 31 * result
    }
}
