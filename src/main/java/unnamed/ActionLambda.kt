/*
 * Runs one backup operation on the owner, chosen by kind: 0 runs a backup with true, 1 restores, 2
 * connects, and any other value disconnects; the result is always Unit.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import unnamed.SourcesViewModel as TextChipContent

class ActionLambda(val owner: TextChipContent, val kind: Byte) :
    suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind.toInt()) {
            0 -> owner.backups.runBackup(true)
            1 -> owner.backups.restore()
            2 -> owner.backups.connect()
            else -> owner.backups.disconnect()
        }
        return Unit
    }
}
