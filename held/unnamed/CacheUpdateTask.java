/*
 * Runnable that completes a job whose value field holds this task as a placeholder, swapping in
 * the worker's resolved result.
 */
package unnamed;

public final class CacheUpdateTask implements Runnable {
    public final AbstractJob job;
    public final Client worker;

    public CacheUpdateTask(AbstractJob job, Client worker) {
        this.job = job;
        this.worker = worker;
    }

    @Override
    public final void run() {
        if (this.job.value == this) {
            Object value = AbstractJob.resolveValue(this.worker);
            AbstractJob job = this.job;
            Object obj = this;

            // The compare-and-set fails if another thread already replaced the placeholder, and
            // then this task does not complete the job.
            if (AbstractJob.atomicHelper.casValue(job, obj, value)) {
                AbstractJob.complete(job, false);
            }
        }
    }
}
