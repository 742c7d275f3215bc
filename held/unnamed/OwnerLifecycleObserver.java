/*
 * Keeps a listener slot in an OwnerRegistry in step with a LifecycleOwner. The node may be active
 * only while the owner's state is at least STARTED, and a DESTROYED state unregisters the listener
 * from the registry. reset detaches the node from the owner's lifecycle, and handleEvent matches
 * only its own owner, compared by reference.
 */
package unnamed;

public final class OwnerLifecycleObserver extends ToggleNode implements LifecycleObserver {
    public final OwnerRegistry listenerRegistry;
    public final LifecycleOwner owner;

    public OwnerLifecycleObserver(OwnerRegistry ownerRegistry, LifecycleOwner owner, Slot listener) {
        super(ownerRegistry, listener);
        this.listenerRegistry = ownerRegistry;
        this.owner = owner;
    }

    @Override // unnamed.ToggleNode
    public final void reset() {
        LifecycleOwner lifecycleOwner = this.owner;
        lifecycleOwner.getLifecycle().removeObserver(this);
    }

    @Override // unnamed.ToggleNode
    public final boolean handleEvent(LifecycleOwner lifecycleOwner) {
        return this.owner == lifecycleOwner;
    }

    @Override // unnamed.ToggleNode
    public final boolean canActivate() {
        return this.owner.getLifecycle().currentState.compareTo(LifecycleState.STARTED) >= 0;
    }

    @Override // unnamed.LifecycleObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, LifecycleEvent lifecycleEvent) {
        LifecycleOwner lifecycleOwner2 = this.owner;
        LifecycleState lifecycleState = lifecycleOwner2.getLifecycle().currentState;
        if (lifecycleState == LifecycleState.DESTROYED) {
            this.listenerRegistry.unregisterObserver(this.listener);
            return;
        }
        LifecycleState lifecycleState2 = null;
        // Repeats until the state read after setActive equals the state read before it. This way
        // the active flag matches the final state even if setActive moved the lifecycle.
        while (lifecycleState2 != lifecycleState) {
            setActive(canActivate());
            lifecycleState2 = lifecycleState;
            lifecycleState = lifecycleOwner2.getLifecycle().currentState;
        }
    }
}
