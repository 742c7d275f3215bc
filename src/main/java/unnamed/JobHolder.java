/*
 * Mutable pair of a coroutine scope and a job, both null until assigned.
 */
package unnamed;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScope;

public final class JobHolder {
   public CoroutineScope scope;
   public Job job;
}
