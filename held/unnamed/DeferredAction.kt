/*
 * Zero-argument callback: kind 0 removes item from holder's repository's online peers at once,
 * while any other kind launches runLoading for item in the repository's own scope.
 */
package unnamed

import kotlinx.coroutines.launch

class DeferredAction(
    private val holder: ChatViewModel,
    private val item: ChatContact,
    private val kind: Byte,
) : () -> Unit {

    override fun invoke() {
        when (kind.toInt()) {
            0 -> {
                holder.repository.removeOnlinePeer(item)
            }
            else -> {
                val repository = holder.repository
                repository.scope.launch {
                    runLoading(repository, item)
                }
            }
        }
    }
}
