/*
 * Wraps one file's download: the key comes from data and a label that includes fileName, probeSize
 * asks the fetcher once on the IO dispatcher, and startDownload runs a DownloadTask for the
 * session, label, total and output file on the IO dispatcher.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadSession(
    val fetcher: ChunkDispatcher,
    val data: ByteArray,
    val fileName: String,
    val maxSize: Int = Int.MAX_VALUE,
    val retries: Int = 4,
) {

    val key: ByteArray = CryptoUtil.deriveKey(data, "dyla-co file key $fileName")

    suspend fun probeSize(): Int {
        val r = withContext(Dispatchers.IO) { fetcher.fetch() }
        if (!r.success) {
            throw ForbiddenException()
        }
        // A reported size of 1064 gives 1000, which is then capped at maxSize.
        return minOf(r.size - 64, maxSize)
    }

    fun buildLabel(prefix: String) =
        CryptoUtil.mac("file $fileName $prefix", data)

    companion object {

        suspend fun startDownload(
            session: DownloadSession,
            requestLabel: String,
            totalBytes: Long,
            outputFile: File,
            onProgress: ((received: Long) -> Unit)?,
        ) = withContext(Dispatchers.IO) {
            DownloadTask(outputFile, session, totalBytes, requestLabel, 120_000L, false, onProgress ?: {}).invoke()
        }
    }
}
