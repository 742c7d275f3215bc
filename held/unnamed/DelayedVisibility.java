/*
 * A Runnable that holds an enabled flag and an animate flag, and passes them to the owner's state
 * through updateVisibility when it runs.
 */
package unnamed;

public final class DelayedVisibility implements Runnable {
    public final boolean animate;
    public final WakeLockOwner owner;
    public final boolean enabled;

    public DelayedVisibility(WakeLockOwner wakeLockOwner, boolean z, boolean z2) {
        this.owner = wakeLockOwner;
        this.enabled = z;
        this.animate = z2;
    }

    @Override
    public void run() {
        final boolean z = this.animate;
        final WakeLockOwner wakeLockOwner = this.owner;
        final boolean z2 = this.enabled;
        // Enabled is passed first and animate second, which is the opposite of the order the
        // fields are declared in.
        wakeLockOwner.state.updateVisibility(z2, z);
    }
}
