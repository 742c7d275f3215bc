/*
 * Downloads a remote resource into a local file by splitting it into pieces that are fetched
 * concurrently, and returns whether it succeeded. invoke takes the piece size from the session and
 * sets the file's length. It then runs a ChunkCoordinator, which feeds pieces to a PieceWriter
 * that writes into the shared RandomAccessFile and adds to one AtomicLong progress counter. Last,
 * it calls the fetcher's finish step. Any failure deletes the file and yields false.
 */
package unnamed

import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class DownloadTask(
    private val file: File,
    private val config: DownloadSession,
    private val totalSize: Long,
    private val url: String,
    chunkSize: Long,
    private val allowResume: Boolean,
    private val onProgress: (Long) -> Unit,
) {
    private val chunkSize = chunkSize.toInt()

    suspend operator fun invoke(): Boolean = runCatching {
        val pieceSize = config.probeSize()
        // Ceiling division. A totalSize of 10 with pieceSize 4 gives (10 + 3) / 4 = 3 pieces, and
        // a totalSize of 0 gives 0, which is raised to 1.
        val count = ((totalSize + pieceSize - 1L) / pieceSize).toInt().coerceAtLeast(1)
        val label = config.buildLabel(url)
        val downloaded = AtomicLong()

        file.parentFile?.mkdirs()
        // Setting the length first gives the file exactly totalSize bytes, cutting off any longer
        // leftover content before the pieces are written at their offsets.
        RandomAccessFile(file, "rw").use { raf ->
            raf.setLength(totalSize)

            val writer = PieceWriter(
                config = config,
                url = url,
                size = pieceSize,
                total = totalSize,
                raf = raf,
                progress = onProgress,
                downloaded = downloaded,
            )

            // coroutineScope suspends until the coordinator and every child it launches complete,
            // and rethrows a child's failure, so the file closes only after all writes end.
            coroutineScope(
                ChunkCoordinator(
                    slotCount = config.retries,
                    tasks = count,
                    writer = writer,
                    chunkSize = chunkSize.toLong(),
                    label = label,
                    fetcher = config.fetcher,
                    allowResume = allowResume,
                )
            )
        }

        // A failure in this last step does not fail the download
        runCatching {
            withContext(Dispatchers.IO) { config.fetcher.finish(label) }
        }
    }.onFailure { file.delete() }.isSuccess
}
