package unnamed

/** What is known about a failure that WrappedRuntimeException carries beside its cause. */
interface ErrorDetails
