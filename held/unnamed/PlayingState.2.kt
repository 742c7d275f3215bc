package unnamed

/**
 * As a data class, equality compares both plan and incoming key.
 */
data class Transitioning(
  val plan: ChangePlan,
  val incoming: IncomingKey,
) : PanelStateProxy
