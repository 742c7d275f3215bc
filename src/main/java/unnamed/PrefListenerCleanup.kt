package unnamed

import android.content.SharedPreferences

/**
 * Runs when a preference flow's channel closes: unregisters the listener that fed it. kind only
 * tells the two flows apart.
 */
class PrefListenerCleanup(
    private val prefs: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
