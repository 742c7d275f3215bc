package unnamed

/** A state a load ends in; [FailedState2] is the failed one. */
interface StateMapper
