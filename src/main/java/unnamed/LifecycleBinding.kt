/*
 * Ties a disposable's lifetime to lifecycle events. The factory result is kept in the shared
 * holder on one event, then run and cleared on another.
 */
package unnamed

import kotlin.jvm.internal.Ref
import androidx.lifecycle.Lifecycle.Event as LifecycleEvent
import androidx.lifecycle.LifecycleEventObserver as l33
import androidx.lifecycle.LifecycleOwner as o33
import androidx.lifecycle.compose.LifecycleStartStopEffectScope as LifecycleOwner2
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult as Disposable

/**
 * Creates a disposable from the owner on one lifecycle event and disposes of it
 * on another.
 */
class LifecycleBinding(
    private val owner: LifecycleOwner2,
    private val holder: Ref.ObjectRef<Disposable?>,
    private val factory: (LifecycleOwner2) -> Disposable?
) : l33 {
    override fun onStateChanged(source: o33, event: LifecycleEvent) {
        // Ordinals index Lifecycle.Event, where 1 is ON_START and 4 is ON_STOP, so the effect
        // lasts from start to stop; every other event is ignored.
        when (event.ordinal) {
            1 -> holder.element = factory(owner)
            4 -> { holder.element?.runStopOrDisposeEffect(); holder.element = null }
            else -> Unit
        }
    }
}
