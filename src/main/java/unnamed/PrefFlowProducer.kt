/*
 * Emits the "on" flag from one of two preference files into a producer channel, with variant 0
 * choosing the first file. The producer then suspends until the channel closes and runs a cleanup
 * built from the same prefs and listener.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import unnamed.PrefListenerCleanup as Action
import unnamed.PrefListenerCleanup as ActionRunner

internal class PrefFlowProducer(
    private val variant: Byte,
    private val context: Context,
) {
    suspend fun produce(scope: ProducerScope<Boolean>) {
        val prefs = if (variant == 0.toByte()) {
            context.getSharedPreferences("dyla_co_youtube", 0)
        } else {
            context.getSharedPreferences("dyla_youtube_radio", 0)
        }
        val listener = PrefChangeListener(variant, scope)
        // The listener is registered before the current value (default true) is read and sent, so
        // a change made just after the read is still delivered.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        scope.trySend(prefs.getBoolean("on", true))
        // Runs once the channel is closed
        val cleanup: () -> Unit = if (variant == 0.toByte()) {
            Action(prefs, listener, 15)
        } else {
            ActionRunner(prefs, listener, 25)
        }
        scope.awaitClose(cleanup)
    }
}
