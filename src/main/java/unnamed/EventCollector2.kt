/*
 * Routes each emitted event by its type: silent events go to the pending slot, and other unmatched
 * events go to the owner's signal flow.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

class EventCollector2(
  private val pending: AtomicReference<SilentEvent?>,
  private val closed: AtomicBoolean,
  private val leftHandler: MessageLink,
  private val owner: LinkSessionManager,
) : FlowCollector<DefaultsHolder> {
  override suspend fun emit(value: DefaultsHolder) {
    when (value) {
      // keep only the first event; retry while the slot is still empty
      is SilentEvent -> while (!pending.compareAndSet(null, value) && pending.get() == null) {
      }

      // A decline only sets the flag; collection continues, so later events are still routed.
      Decline -> closed.set(true)
      is PeerLeftEvent -> leftHandler.notifyLeft("left")
      else -> owner.signalFlow.emit(value)
    }
  }
}
