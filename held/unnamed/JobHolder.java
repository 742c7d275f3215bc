package unnamed;

import kotlinx.coroutines.Job;

/**
 * Mutable pair of a scope and a job; both start null.
 */
public final class JobHolder {
   public AnimatedValue scope;
   public Job job;
}
