/*
 * Builds a DownloadStarter from the given relay, media reference and chunked download. It then
 * runs a MultiTaskCoroutine labelled "relay" on Dispatchers.IO and returns that coroutine's
 * result.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun relayLauncher(
    ch: Long,
    file1: FileRelay,
    selectedFile2: MediaRef,
    runIP: ChunkedDownload
): Any? {
    // toInt keeps the low 32 bits of ch and toChar keeps the low 16 of those, so 65L becomes 'A'.
    val firstPart = ch.toInt().toChar()
    val file3 = DownloadStarter(
        ch = firstPart,
        ranges = file1,
        outputFile = selectedFile2,
        chunkedDownload = runIP,
    )
    return withContext(Dispatchers.IO) {
        MultiTaskCoroutine(
            fileRelay = file1,
            outputFile = selectedFile2,
            string = "relay",
            fileOperationsCoroutine = file3
        ).invoke()
    }
}
