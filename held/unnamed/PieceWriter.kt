/*
 * Decrypts one downloaded piece with the stream key and a per-piece IV, checks its length, writes
 * it at its offset in the shared file and reports the running total.
 */
package unnamed

import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicLong

/**
 * Checks one piece of [fileName] and writes the result into [file].
 * [onPiece] is called with the new total bytes written after each piece that is written.
 */
class PieceWriter(
    val stream: ChunkedDownload,
    val fileName: String,
    val chunkSize: Int,
    val fileSize: Long,
    val file: RandomAccessFile,
    val onPiece: (Long) -> Unit,
    val bytesDownloaded: AtomicLong
) {
    /**
     * Returns null when decryption fails or the size is wrong, and Unit once the piece is written.
     */
    fun writePiece(index: Int, data: ByteArray?): Unit? {
        val result = CryptoUtil.decrypt(
            key = stream.key,
            data = data,
            iv = "file $fileName $index"
        )

        if (result == null) {
            AppLogger.v(
                message = "Piece $index of a song did not check out"
            )
            return null
        }

        // Every piece but the last is chunkSize long; e.g. fileSize 2500, chunkSize 1000, index 2
        // expects min(1000, 500) = 500 bytes.
        val expectedSize = minOf(
            a = chunkSize.toLong(),
            b = fileSize - index.toLong() * chunkSize.toLong()
        )
        if (result.size.toLong() != expectedSize) {
            AppLogger.v(
                message = "Piece $index has the wrong size"
            )
            return null
        }

        // Seek and write stay together under the file's lock so that concurrent writers cannot
        // move the position between them.
        synchronized(
            lock = file
        ) {
            file.seek(
                index.toLong() * chunkSize.toLong()
            )
            file.write(
                result
            )
        }
        val newTotal = bytesDownloaded.addAndGet(
            result.size.toLong()
        )
        onPiece(newTotal)
        return Unit
    }
}
