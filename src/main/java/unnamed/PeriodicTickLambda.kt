package unnamed

import androidx.compose.runtime.MutableLongState as TimeState
import kotlinx.coroutines.delay

/**
 * Waits one second, then stores the current epoch milliseconds in [tracker]
 * once every second.
 */
suspend fun periodicTick(tracker: TimeState) {
    // The first store happens after one second, not at start.
    delay(1000L)
    while (true) {
        val now = System.currentTimeMillis()
        tracker.longValue = now
        delay(1000L)
    }
}
