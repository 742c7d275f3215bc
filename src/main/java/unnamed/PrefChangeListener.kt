/*
 * Reacts to shared-preference changes for the "on" key only, and kind decides how the target is
 * used. Kinds 0 and 1 send the new boolean into a producer channel, with true as the default, and
 * trySend does not suspend.
 */
package unnamed

import android.content.SharedPreferences
import android.util.Log
import kotlinx.coroutines.channels.ProducerScope

class PrefChangeListener(
    val kind: Byte,
    val target: Any,
) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        when (kind.toInt()) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val cont = target as ProducerScope<Boolean>
                if (key == "on") cont.trySend(prefs.getBoolean("on", true))
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val cont = target as ProducerScope<Boolean>
                if (key == "on") cont.trySend(prefs.getBoolean("on", true))
            }

            else -> {
                val m = target as MusicRadio
                if (key == "on") {
                    // Turning on starts the radio only if the current item's media id begins with
                    // "yt:" and no radio is active, so "yt:abc" seeds "abc".
                    if (m.prefs.getBoolean("on", true)) {
                        val seed = m.playback.currentItem()
                            ?.mediaId
                            ?.takeIf { it.startsWith("yt:") }
                            ?.removePrefix("yt:")
                        if (seed != null && !m.isActive()) m.startRadio(seed)
                    } else {
                        // Turning off cancels any job and publishes an update built from 1.
                        m.job?.cancel()
                        m.publish(RadioUpdate(1.toByte()))
                        Log.i("DylaRadio", "radio off")
                    }
                }
            }
        }
    }
}
