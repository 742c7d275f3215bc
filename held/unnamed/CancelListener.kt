/*
 * Forwards a CancellationSignal cancel to its target: kind 0 cancels a Job, and any other kind
 * reports and then finishes CANCELLED on the FlagHolder's tracker.
 */
package unnamed

import android.os.CancellationSignal
import kotlinx.coroutines.Job

class CancelListener(
    val kind: Byte,
    val target: Any?,
) : CancellationSignal.OnCancelListener {

    override fun onCancel() {
        when (kind) {
            0.toByte() -> {
                val job = target as Job
                job.cancel()
            }

            else -> {
                // A null target or tracker turns both tracker calls into no-ops, but a non-Job
                // target with kind 0 fails the cast.
                val state = target as FlagHolder?

                val tracker = state?.tracker
                tracker?.report(TextClassificationUtils.CANCELLED)

                val tracker2 = state?.tracker
                tracker2?.finish(TextClassificationUtils.CANCELLED)
            }
        }
    }
}
