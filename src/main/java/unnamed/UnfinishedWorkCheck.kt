package unnamed

import androidx.work.Logger
import java.util.concurrent.TimeUnit

/**
 * The check for work left unfinished by a previous process (RetryPolicy2's mode 1): the tag its
 * failures are logged under and the longest wait between its retries.
 */
object UnfinishedWorkCheck {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("UnfinishedWorkListener")

    @JvmField
    val MAX_DELAY_MS: Long = TimeUnit.HOURS.toMillis(1)
}
