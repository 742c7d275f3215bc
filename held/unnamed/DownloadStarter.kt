/*
 * Runs one download task on the IO dispatcher for this request and returns whatever the task's
 * invoke yields, with progress routed through a RelayCallback to the owner.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadStarter(
    delimiterValue: Long,
    private val owner: FileRelay,
    private val request: MessageMeta,
    private val client: DownloadSession,
) {
    /**
     * Passing the value through Char keeps only its low 16 bits, so 65 stays 65 while 65601
     * becomes 65.
     */
    private val delimiter = delimiterValue.toInt().toChar()

    suspend fun start(file: File): Any? {
        return withContext(Dispatchers.IO) {
            DownloadTask(
                file,
                client,
                request.size,
                request.id,
                delimiter.code.toLong(),
                true,
                RelayCallback(owner, request, 0),
            ).invoke()
        }
    }
}
