/*
 * Waits for one value from the channel while a child job ticks once a second. The finally block
 * cancels the ticker whether receive returns or throws.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel

suspend fun <T> CoroutineScope.receiveLoop(channel: ReceiveChannel<T>): T {
    val ticker = launch {
        while (true) {
            delay(1000)
        }
    }
    try {
        return channel.receive()
    } finally {
        ticker.cancel()
    }
}
