package unnamed

import kotlin.jvm.internal.Ref

// Undoes a registration when disposed; kind selects which one.
internal class DisposableAction(
    private val target: Any,
    private val key: Any,
    private val state: Any,
    private val kind: Byte,
) : Disposer {
    override fun dispose() {
        when (kind.toInt()) {
            0 -> {
                val ll = target as ObserverHost
                val evt = key as LifecycleBinding
                val inner = state as Ref.ObjectRef<Releasable?>
                // The observer is removed before the held resource is released; a null element
                // skips the release.
                ll.observers().remove(evt)
                inner.element?.release()
            }
            else -> {
                val reg = target as ObserverRegistry
                val uid = key
                val s = state as ObserverValue<*>
                // Only save if this value is still the one registered for the key
                if (reg.entries.lookup(uid) === s) {
                    val saved = reg.snapshots
                    val newList = s.snapshot()
                    // An empty snapshot removes the key instead of storing an empty list.
                    if (newList.isEmpty()) saved.remove(uid) else saved.put(uid, newList)
                }
            }
        }
    }
}
