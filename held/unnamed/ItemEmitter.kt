/*
 * Holds a value in observable state and, once a pass over its items ends normally or by exception,
 * sends that value to the callback along with the coroutine's active flag.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

class ItemEmitter(
  val items: List<Item>,
  initialValue: Any?,
  val config: Config3,
  namespace: NamespaceDirectory,
  val callback: (ViewState) -> Unit,
  data: DataWrapper,
) : ValueHolder {

  val state = StateFactory.newState<Any?>(initialValue)
  var isBuffered: Boolean = true

  override val value: Any?
    get() = state.value

  suspend fun emitItems() {
    try {
      // Items are only visited; nothing is done per item.
      for (i in 0 until items.size) {
        items[i]
      }
    } finally {
      // Read inside finally, so the callback still runs on cancellation, and in that case it
      // reports false.
      val active = coroutineContext.isActive
      isBuffered = false
      callback.invoke(ViewState(state.value, active))
    }
  }
}
