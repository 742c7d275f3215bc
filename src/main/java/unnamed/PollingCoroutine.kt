/*
 * Runs one of several session jobs for the owner, picked by mode. The jobs collect the session or
 * signal flows, which suspends until the flow ends or the coroutine is cancelled. Others fetch the
 * relay list on the IO dispatcher, send typing-on or typing-off packets, or clear state after a
 * delay.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PollingCoroutine(private val owner: LinkSessionManager, private val mode: Byte) :
    suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (mode.toInt()) {

            0 -> owner.sessionState.collect(CallbackMode(owner, 1))
            1 -> {
                delay(6500L)
                owner.busyState.value = false
                Unit
            }

            2 -> owner.signalFlow.collect(CallbackMode(owner, 2))
            3 -> withContext(Dispatchers.IO) { fetchRelayList(owner) }

            4 -> {
                owner.sendPacket(TypingState(true))
                Unit
            }

            5 -> {
                delay(4000L)
                owner.setTyping(false)
                Unit
            }

            else -> {
                owner.sendPacket(TypingState(false))
                Unit
            }
        }
}
