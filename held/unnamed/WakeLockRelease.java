/*
 * Runnable that clears a shared flag and then asks the owner's lock object to update its wake lock
 * using the two stored booleans.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class WakeLockRelease implements Runnable
{
    public final boolean first;
    public final AtomicBoolean flag;
    public final boolean second;
    public final WakeLockOwner owner;

    @Override
    public final void run() {
        // The flag is reset before the update call, so it reads false even if updateWakeLock
        // throws.
        flag.set(false);
        owner.lock.updateWakeLock(first, second);
    }

    public WakeLockRelease(final WakeLockOwner owner, final AtomicBoolean flag, final boolean first, final boolean second) {
        this.owner = owner;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }
}
