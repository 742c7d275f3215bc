/*
 * Turns PathStatsRecord into a flat run of its fields with no tag: nine ULong counters from rttMs
 * to lostBytes, then currentMtu as a UInt. read, write and allocationSize each walk the fields in
 * this one order. PathSnapshot and the Closed variant of PathEvent embed this record and delegate
 * its bytes to this object.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePathStatsRecord : FfiConverterRustBuffer<PathStatsRecord> {
    /**
     * The constructor arguments are named, but Kotlin still evaluates them in the written order.
     * That order is what makes each read take the next field from buf.
     */
    override fun read(buf: ByteBuffer): PathStatsRecord =
        PathStatsRecord(
            rttMs = FfiConverterULong.read(buf),
            udpTxDatagrams = FfiConverterULong.read(buf),
            udpTxBytes = FfiConverterULong.read(buf),
            udpRxDatagrams = FfiConverterULong.read(buf),
            udpRxBytes = FfiConverterULong.read(buf),
            cwnd = FfiConverterULong.read(buf),
            congestionEvents = FfiConverterULong.read(buf),
            lostPackets = FfiConverterULong.read(buf),
            lostBytes = FfiConverterULong.read(buf),
            currentMtu = FfiConverterUInt.read(buf),
        )

    override fun allocationSize(value: PathStatsRecord): ULong =
        (
            FfiConverterULong.allocationSize(value.rttMs) +
                FfiConverterULong.allocationSize(value.udpTxDatagrams) +
                FfiConverterULong.allocationSize(value.udpTxBytes) +
                FfiConverterULong.allocationSize(value.udpRxDatagrams) +
                FfiConverterULong.allocationSize(value.udpRxBytes) +
                FfiConverterULong.allocationSize(value.cwnd) +
                FfiConverterULong.allocationSize(value.congestionEvents) +
                FfiConverterULong.allocationSize(value.lostPackets) +
                FfiConverterULong.allocationSize(value.lostBytes) +
                FfiConverterUInt.allocationSize(value.currentMtu)
        )

    override fun write(
        value: PathStatsRecord,
        buf: ByteBuffer,
    ) {
        FfiConverterULong.write(value.rttMs, buf)
        FfiConverterULong.write(value.udpTxDatagrams, buf)
        FfiConverterULong.write(value.udpTxBytes, buf)
        FfiConverterULong.write(value.udpRxDatagrams, buf)
        FfiConverterULong.write(value.udpRxBytes, buf)
        FfiConverterULong.write(value.cwnd, buf)
        FfiConverterULong.write(value.congestionEvents, buf)
        FfiConverterULong.write(value.lostPackets, buf)
        FfiConverterULong.write(value.lostBytes, buf)
        // currentMtu is the only field encoded through FfiConverterUInt rather than
        // FfiConverterULong, so it must sit at the same place, last, here and in read.
        FfiConverterUInt.write(value.currentMtu, buf)
    }
}
