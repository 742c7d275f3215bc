/*
 * Ties work to a view's attachment. On attach, an async job is launched in the binding's scope and
 * registered under the row's tag with oj3.Z. On detach, row.p is cancelled and owner.f is called
 * for the tag, if any, and then for the row.
 */
package unnamed

import android.view.View
import android.view.View.OnAttachStateChangeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

class ViewAttachListener : OnAttachStateChangeListener {
    @JvmField var owner: ch6? = null
    @JvmField var job: Job? = null
    @JvmField var binding: dh6? = null
    @JvmField var attached: Boolean = false

    override fun onViewAttachedToWindow(view: View) {
        // Both callbacks do nothing while binding is null.
        val row = binding ?: return
        attached = true
        val snap = row.c
        val tag = row.e
        @Suppress("UNCHECKED_CAST")
        val job = snap.b.async(
            snap.a.c.value as CoroutineContext,
            block = fy4(snap, tag, null, 0.toByte()) as suspend CoroutineScope.() -> Any?
        )
        oj3.Z(tag, job)
    }

    override fun onViewDetachedFromWindow(view: View) {
        val row = binding ?: return
        val owner = row.o
        row.p.cancel()
        val tag = row.n
        if (tag != null && owner != null) {
            owner.f(tag)
        }
        owner?.f(row)
    }
}
