/*
 * Works through file pieces claimed from a shared counter, so concurrent callers each take
 * distinct indices until pieceCount is reached. Each piece is fetched on the IO dispatcher and
 * handed to onPieceReceived. A null result or any error other than ForbiddenException is retried
 * with a doubling delay capped at 1000 ms until timeoutMillis of waiting has passed.
 */
package unnamed

import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.ranges.coerceAtMost

suspend fun RetryPieceLoader(
    attemptCounter: AtomicInteger,
    pieceCount: Int,
    onPieceReceived: PieceWriter,
    timeoutMillis: Long,
    fileName: String,
    pieceFetcher: ApiClient,
    strict: Boolean,
) {
    while (true) {
        val pieceIndex = attemptCounter.getAndIncrement()
        if (pieceIndex >= pieceCount) return
        var delayMs = 150L
        var elapsedMs = 0L
        while (true) {
            val result = try {
                withContext(Dispatchers.IO) { RelayChunkLoader(strict, pieceFetcher, fileName, pieceIndex) }
            } catch (forbidden: ForbiddenException) {
                throw forbidden
            } catch (t: Throwable) {
                null
            }
            if (result != null) {
                onPieceReceived(pieceIndex, result)
                break
            }
            // With timeoutMillis 1000, waits of 150, 300 and 600 ms bring elapsedMs to 1050, so
            // the fourth failed attempt throws.
            if (elapsedMs >= timeoutMillis) {
                throw IOException("Piece $pieceIndex of $fileName never arrived")
            }
            delay(delayMs)
            elapsedMs += delayMs
            delayMs = (delayMs * 2).coerceAtMost(1000L)
        }
    }
}
