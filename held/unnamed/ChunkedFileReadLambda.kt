/*
 * Reads a file in chunks whose size comes from the fetcher's probe size, running the reads through
 * the fetcher's scheduler. A reader over one open RandomAccessFile and a progress callback sharing
 * a byte counter are handed to the scheduler inside a child coroutine scope. The scheduler's list
 * of byte arrays is returned.
 */
package unnamed

import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.coroutineScope

object ChunkedFileReadLambdaSingleton {
    suspend fun read(
        fetcher: ChunkedDownload,
        file: File,
        fileName: String,
        chunkSize: Int,
        callback: (Any?) -> Unit
    ): List<ByteArray> {
        val probeSize = fetcher.probeSize()
        val fileLength = file.length()
        // This is a ceiling division, so a partial last chunk still counts: a 10-byte file with
        // probe size 4 gives (10 + 3) / 4 = 3 chunks, and an empty file gives 0, which is raised
        // to 1.
        val totalChunks = ((fileLength + probeSize - 1) / probeSize).toInt().coerceAtLeast(1)
        val label = fetcher.buildLabel(fileName)

        // The counter starts at zero and is passed only to the progress callback.
        val downloaded = AtomicLong()

        // coroutineScope waits for every child read to finish, so the file is closed only after
        // all chunks are read.
        RandomAccessFile(file, "r").use { raf ->
            val chunkFetcher = FileChunkReader(probeSize, fileLength, raf, fetcher, fileName, null)
            val progressCallback = PlaybackCallback(probeSize, callback, downloaded, fileLength)
            val scheduler = fetcher.scheduler
            val retries = fetcher.retries

            // Runs the chunk reads within a child scope.
            val chunks = coroutineScope {
                scheduler.runChunks(this, retries, totalChunks, chunkFetcher, progressCallback, label, chunkSize)
            }

            return chunks
        }
    }
}
