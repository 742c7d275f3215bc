/*
 * Groups a scheduler and a handler with a lock object, a pending collection that starts with 16
 * WeakHolder slots, and a closed flag that starts false.
 */
package unnamed;

public final class WorkSession {
    public final WorkScheduler scheduler;
    public final TaskRunner2 handler;
    public final Object lock;
    public final xt3 pending;
    public boolean closed;

    public WorkSession(WorkScheduler scheduler, TaskRunner2 handler) {
        this.scheduler = scheduler;
        this.handler = handler;
        this.lock = new Object();
        this.pending = new xt3(new WeakHolder[16]);
    }
}
