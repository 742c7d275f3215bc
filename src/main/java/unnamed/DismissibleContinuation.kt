/*
 * Pairs a label key with a cancellable continuation that waits for a snackbar result, and lets the
 * waiter be resumed with Dismissed. dismiss resumes only while the continuation is active, so a
 * second call, or a call after cancellation, does nothing. Equality and hashing both use the key
 * and the continuation.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import androidx.compose.material3.SnackbarResult as DismissReason

class DismissibleContinuation(
    override val key: Label,
    val continuation: CancellableContinuation<DismissReason>,
) : Key {

    fun dismiss(): Unit {
        continuation.run {
            if (isActive) {
                resume(DismissReason.Dismissed)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        other as DismissibleContinuation
        return key == other.key && continuation == other.continuation
    }

    override fun hashCode(): Int {
        return continuation.hashCode() + key.hashCode() * 31
    }
}
