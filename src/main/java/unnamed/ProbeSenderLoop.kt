/*
 * Sends numbered, timestamped probe datagrams while a child coroutine hands replies to clock, and
 * keeps going until scope stops being active.
 */
package unnamed

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.CoLink as Connection2

/**
 * ProbeSenderLoop — 循环发 ping 数据报。
 */
class ProbeSenderLoop(
    private val connection: Connection2,
    private val clock: PingClock,
) {

    suspend fun run(scope: CoroutineScope) {
        // Counts from 0 and advances on every attempt, even when that send then fails.
        val sequence = AtomicLong()
        scope.launch { clock.receivePongs(connection) }
        val startedAt = System.nanoTime()
        while (scope.isActive) {
            // Send failures are ignored; the loop keeps going.
            runCatching {
                // 17 bytes: a marker 1, the 8-byte sequence and the 8-byte send time in
                // nanoseconds, big-endian.
                val data = ByteBuffer.allocate(17)
                    .put(1.toByte())
                    .putLong(sequence.getAndIncrement())
                    .putLong(System.nanoTime())
                    .array()
                connection.connection.sendDatagram(data)
            }
            // 首 3 秒密集（100ms），稳定后 1Hz
            val interval: Long = if ((System.nanoTime() - startedAt) < 3_000_000_000L) 100L else 1000L
            delay(interval)
        }
    }
}
