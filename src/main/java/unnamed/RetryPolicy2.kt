/*
 * Decides whether a failed flow should be retried, taking the cause and the attempt number in
 * retryWhen's shape. Mode 0 retries only I/O errors, up to three times. Any other mode logs the
 * error and always retries after a capped linear delay.
 */
package unnamed

import java.io.IOException
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import androidx.work.Logger as LogTag

class RetryPolicy2(val mode: Byte = 0) : suspend (FlowCollector<*>, Throwable, Long) -> Boolean {
    override suspend fun invoke(collector: FlowCollector<*>, first: Throwable, second: Long): Boolean {
        return when (mode) {
            0.toByte() -> {
                // Retries I/O failures up to three times with a growing delay.
                if (first is IOException && second < 3) {
                    // Attempt 0 waits 1 s, attempt 1 waits 2 s and attempt 2 waits 3 s; from
                    // attempt 3 on, it stops retrying.
                    delay((1L + second) * 1000)
                    true
                } else {
                    false
                }
            }
            else -> {
                LogTag.get().error(UnfinishedWorkCheck.TAG, "Cannot check for unfinished work", first)
                // Attempt 0 retries at once and attempt 2 waits 60 s, unless MAX_DELAY_MS is
                // smaller.
                val delayMs = min(second * 30000, UnfinishedWorkCheck.MAX_DELAY_MS)
                delay(delayMs)
                true
            }
        }
    }
}
