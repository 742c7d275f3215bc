package unnamed

import unnamed.ChatItem as Keyed
import unnamed.DeliveryState as Tick

/**
 * A said chat entry.
 *
 * @property entry the chat entry.
 * @property tick the tick that carried it, or null.
 * @property firstOfRun true when this entry starts a run.
 * @property key identity of this item.
 */
class Said(val entry: ChatMessage, val tick: Tick?, val firstOfRun: Boolean, override val key: String
) : Keyed {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is Said) return false
    if (!entry.equals(other.entry)) return false
    // tick is compared by reference, so two equal but distinct ticks make the entries unequal;
    // hashing tick with hashCode stays consistent with that.
    if (this.tick !== other.tick) return false
    if (this.firstOfRun != other.firstOfRun) return false
    if (this.key != other.key) return false

    return true
  }

  override fun hashCode(): Int {
    val a = entry.hashCode()
    val b = tick?.hashCode() ?: 0
    val d = key.hashCode()
    var result = (a * 31 + b) * 31
    result = HashCombiner.combine(result, 31, firstOfRun)
    // The key hash is added last, with no further multiply.
    result += d
    return result
  }

  override fun toString(): String {
    return "Said(entry=$entry, tick=$tick, firstOfRun=$firstOfRun, key=$key)"
  }
}
