/*
 * Wraps an OwnedTask as a Runnable whose run does nothing; it exposes the synchronizer's protected
 * owner-thread setter and prints as the wrapped task.
 */
package unnamed;

import java.util.concurrent.locks.AbstractOwnableSynchronizer;

public final class OwnedRunnable extends AbstractOwnableSynchronizer implements Runnable {
    public final OwnedTask task;

    public OwnedRunnable(OwnedTask task) {
        this.task = task;
    }

    public final void setOwnerThread(Thread thread) {
        setExclusiveOwnerThread(thread);
    }

    @Override
    public final void run() {
    }

    @Override
    public final String toString() {
        return this.task.toString();
    }
}
