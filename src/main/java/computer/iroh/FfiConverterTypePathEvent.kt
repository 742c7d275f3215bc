/*
 * Turns PathEvent values into bytes and back: a 4-byte Int tag names the variant, and that
 * variant's fields follow. read, write and allocationSize each branch over the same four variants.
 * The tag numbers and field order in read must mirror write exactly. allocationSize must count
 * every byte that write puts into the buffer. The Closed variant also carries a PathStatsRecord,
 * which is handled by FfiConverterTypePathStatsRecord.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePathEvent : FfiConverterRustBuffer<PathEvent> {
    /**
     * The leading Int picks the variant: 1 is Opened, 2 is Closed, 3 is Selected and 4 is Lagged.
     * The arguments are then read in the order write puts them. Any other tag, such as 0 or 5,
     * reaches error(), which throws IllegalStateException once the tag has already been consumed.
     */
    override fun read(buf: ByteBuffer): PathEvent =
        when (buf.getInt()) {
            1 ->
                PathEvent.Opened(
                    id = FfiConverterString.read(buf),
                    remoteAddr = FfiConverterString.read(buf),
                    localAddr = FfiConverterString.read(buf),
                )
            // Closed reads the same three strings as Opened, then a trailing PathStatsRecord.
            2 ->
                PathEvent.Closed(
                    id = FfiConverterString.read(buf),
                    remoteAddr = FfiConverterString.read(buf),
                    localAddr = FfiConverterString.read(buf),
                    lastStats = FfiConverterTypePathStatsRecord.read(buf),
                )
            3 ->
                PathEvent.Selected(
                    id = FfiConverterString.read(buf),
                    remoteAddr = FfiConverterString.read(buf),
                    localAddr = FfiConverterString.read(buf),
                )
            // Lagged has no strings; its only field is the missed count, read as a ULong.
            4 ->
                PathEvent.Lagged(
                    missed = FfiConverterULong.read(buf),
                )
            else -> error("invalid enum value, something is very wrong!!")
        }

    /**
     * Each branch is 4UL for the Int tag plus the sizes of that variant's fields; for Lagged that
     * is 4 plus FfiConverterULong.allocationSize(missed). This when has no else branch, so adding
     * a PathEvent variant breaks compilation here until it gets a case.
     */
    override fun allocationSize(value: PathEvent): ULong =
        when (value) {
            is PathEvent.Opened ->
                (
                    4UL +
                        FfiConverterString.allocationSize(value.id) +
                        FfiConverterString.allocationSize(value.remoteAddr) +
                        FfiConverterString.allocationSize(value.localAddr)
                )
            is PathEvent.Closed ->
                (
                    4UL +
                        FfiConverterString.allocationSize(value.id) +
                        FfiConverterString.allocationSize(value.remoteAddr) +
                        FfiConverterString.allocationSize(value.localAddr) +
                        FfiConverterTypePathStatsRecord.allocationSize(value.lastStats)
                )
            is PathEvent.Selected ->
                (
                    4UL +
                        FfiConverterString.allocationSize(value.id) +
                        FfiConverterString.allocationSize(value.remoteAddr) +
                        FfiConverterString.allocationSize(value.localAddr)
                )
            is PathEvent.Lagged ->
                (
                    4UL +
                        FfiConverterULong.allocationSize(value.missed)
                )
        }

    override fun write(
        value: PathEvent,
        buf: ByteBuffer,
    ) {
        // Each branch writes the tag that read maps back to the same variant, then the fields in
        // the order read consumes them. Changing a number or the order here without changing read
        // misplaces every later value in the buffer.
        when (value) {
            is PathEvent.Opened -> {
                buf.putInt(1)
                FfiConverterString.write(value.id, buf)
                FfiConverterString.write(value.remoteAddr, buf)
                FfiConverterString.write(value.localAddr, buf)
            }
            is PathEvent.Closed -> {
                buf.putInt(2)
                FfiConverterString.write(value.id, buf)
                FfiConverterString.write(value.remoteAddr, buf)
                FfiConverterString.write(value.localAddr, buf)
                // lastStats goes last, which is where read expects the nested record.
                FfiConverterTypePathStatsRecord.write(value.lastStats, buf)
            }
            is PathEvent.Selected -> {
                buf.putInt(3)
                FfiConverterString.write(value.id, buf)
                FfiConverterString.write(value.remoteAddr, buf)
                FfiConverterString.write(value.localAddr, buf)
            }
            is PathEvent.Lagged -> {
                buf.putInt(4)
                FfiConverterULong.write(value.missed, buf)
            }
        }
    }
}
