package unnamed

import kotlinx.coroutines.CoroutineScope

class ActionLambda(val owner: TextChipContent, val kind: Byte) :
    suspend (CoroutineScope) -> Any? {

    /**
     * 0 runs a backup, 1 a restore and 2 a connect. Any other kind disconnects. Always returns
     * Unit.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind.toInt()) {
            0 -> owner.worker.runBackup(true)
            1 -> owner.worker.runRestore()
            2 -> owner.worker.connect()
            else -> owner.worker.disconnect()
        }
        return Unit
    }
}
