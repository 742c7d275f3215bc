package unnamed

/**
 * A task that a thread runs while owning it; OwnedRunnable stands in for it while that thread
 * blocks, and prints as the task.
 */
abstract class OwnedTask : Runnable
