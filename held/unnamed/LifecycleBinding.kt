package unnamed

import kotlin.jvm.internal.Ref

/**
 * Creates a disposable from the owner on one lifecycle event and disposes of it
 * on another.
 */
class LifecycleBinding(
    private val owner: LifecycleOwner2,
    private val holder: Ref.ObjectRef<Disposable?>,
    private val factory: (LifecycleOwner2) -> Disposable?
) : l33 {
    override fun p(source: o33, event: LifecycleEvent) {
        // Matches on ordinals, so reordering LifecycleEvent changes which events create and
        // dispose.
        when (event.ordinal) {
            1 -> holder.element = factory(owner)
            // Cleared after dispose so a second disposing event does nothing.
            4 -> { holder.element?.dispose(); holder.element = null }
            else -> Unit
        }
    }
}
