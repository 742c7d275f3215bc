package unnamed

/** The timing rules of the transition planner's loudness profile that the Auto-DJ plans with. */
class TimingModel(@JvmField val profile: TransitionPlanner)
