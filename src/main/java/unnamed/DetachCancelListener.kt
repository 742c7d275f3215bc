package unnamed

import android.view.View
import kotlinx.coroutines.Job

// When the view leaves the window, the listener removes itself and cancels
// the job.
class DetachCancelListener(val job: Job) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {}
    override fun onViewDetachedFromWindow(view: View) {
        // One-shot: after this, reattaching the view does not bring the listener back, so the job
        // is cancelled at most once from here.
        view.removeOnAttachStateChangeListener(this)
        job.cancel()
    }
}
