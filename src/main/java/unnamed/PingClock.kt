package unnamed

import java.nio.ByteBuffer

/** A link's view of the peer's clock: offset and round trip, in nanoseconds, when measured. */
interface FetchConfig {
    val offsetNanos: Long?
    val rttNanos: Long?
}

/** The clock of a link that carries no datagrams: never measured. */
class IdleFetchConfig private constructor() : FetchConfig {
    override val offsetNanos: Long? get() = null
    override val rttNanos: Long? get() = null

    companion object {
        val instance = IdleFetchConfig()
    }
}

/** Measures the peer's clock from ping/pong datagrams (type 1 out, type 2 back with its times). */
class PingClock : FetchConfig {
    @Volatile override var offsetNanos: Long? = null
    @Volatile override var rttNanos: Long? = null

    /** Takes a 33-byte pong: type, the ping's sequence and send time, the peer's receive and send times. */
    fun onPong(pong: ByteArray, receivedAt: Long) {
        if (pong.size != 33 || pong[0] != 2.toByte()) return
        val b = ByteBuffer.wrap(pong, 9, 24)
        val sentAt = b.getLong()
        val peerReceived = b.getLong()
        val peerSent = b.getLong()
        val rtt = (receivedAt - sentAt) - (peerSent - peerReceived)
        // The sample with the shortest round trip gives the best offset.
        if (rtt < 0 || (rttNanos ?: Long.MAX_VALUE) < rtt) return
        rttNanos = rtt
        offsetNanos = ((peerReceived - sentAt) + (peerSent - receivedAt)) / 2
    }

    suspend fun receivePongs(link: CoLink) {
        for (pong in link.datagrams) onPong(pong, System.nanoTime())
    }
}
