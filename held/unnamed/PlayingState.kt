/*
 * PlayingState compares by its current document but hashes only that document's id. Transitioning
 * pairs a change plan with an incoming key, with generated data-class equality.
 */
package unnamed

class PlayingState(val current: Document) : Transition {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayingState) return false

        if (this.current != other.current) return false

        return true
    }

    override fun hashCode(): Int {
        return current.id.hashCode()
    }

    override fun toString(): String {
        return "Playing(current=$current)"
    }
}

data class Transitioning(
  val plan: ChangePlan,
  val incoming: IncomingKey,
) : PanelStateProxy
