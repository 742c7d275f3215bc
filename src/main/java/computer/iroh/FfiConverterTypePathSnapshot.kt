/*
 * Turns a PathSnapshot record into bytes and back, field by field, with no tag or length prefix.
 * The layout is just the seven fields in declaration order, the last one being a nested
 * PathStatsRecord. read, write and allocationSize list the fields in the same order. Any
 * reordering must be made in all three.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePathSnapshot : FfiConverterRustBuffer<PathSnapshot> {
    override fun read(buf: ByteBuffer): PathSnapshot =
        PathSnapshot(
            id = FfiConverterString.read(buf),
            isSelected = FfiConverterBoolean.read(buf),
            remoteAddr = FfiConverterString.read(buf),
            isIp = FfiConverterBoolean.read(buf),
            isRelay = FfiConverterBoolean.read(buf),
            rttMs = FfiConverterULong.read(buf),
            stats = FfiConverterTypePathStatsRecord.read(buf),
        )

    override fun allocationSize(value: PathSnapshot): ULong =
        (
            FfiConverterString.allocationSize(value.id) +
                FfiConverterBoolean.allocationSize(value.isSelected) +
                FfiConverterString.allocationSize(value.remoteAddr) +
                FfiConverterBoolean.allocationSize(value.isIp) +
                FfiConverterBoolean.allocationSize(value.isRelay) +
                FfiConverterULong.allocationSize(value.rttMs) +
                FfiConverterTypePathStatsRecord.allocationSize(value.stats)
        )

    /**
     * Any change to this order must be made in read as well; otherwise read assigns later bytes to
     * the wrong fields, for example to rttMs and stats.
     */
    override fun write(
        value: PathSnapshot,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.id, buf)
        FfiConverterBoolean.write(value.isSelected, buf)
        FfiConverterString.write(value.remoteAddr, buf)
        FfiConverterBoolean.write(value.isIp, buf)
        FfiConverterBoolean.write(value.isRelay, buf)
        FfiConverterULong.write(value.rttMs, buf)
        FfiConverterTypePathStatsRecord.write(value.stats, buf)
    }
}
