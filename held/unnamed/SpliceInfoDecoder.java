/*
 * Decodes a splice information section from a byte buffer into at most one splice command,
 * returned as a single metadata entry or as an empty result. A bit reader parses the fixed header
 * fields. A byte reader over the same bytes then walks the command body selected by the 8-bit
 * command type. Times are converted through a TimestampAdjuster that is kept across calls for as
 * long as segment positions match its offset. Command types other than 0, 4, 5, 6 and 255 produce
 * no entry.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpliceInfoDecoder extends BaseDecoder {
    public final ByteBuffer2 byteArray = new ByteBuffer2();
    public final BitArray bits = new BitArray();
    /**
     * Replaced in decode whenever a segment's position differs from its offset, and non-null once
     * that check has run.
     */
    public TimestampAdjuster timestampAdjuster;

    @Override
    public final DecodeResult decode(SegmentHeader segmentHeader, ByteBuffer byteBuffer) {
        ByteBuffer2 byteArray = this.byteArray;
        BitArray bits = this.bits;
        TimestampAdjuster timestampAdjuster = this.timestampAdjuster;
        boolean offsetMatches = false;
        if (timestampAdjuster != null) {
            long timestampOffset;
            synchronized (timestampAdjuster) {
                timestampOffset = timestampAdjuster.timestampOffset;
            }
            offsetMatches = segmentHeader.position == timestampOffset;
        }
        // A new adjuster is built when none exists or the offset does not match. For example,
        // startTime 10000 and position 4000 give a reference offset of 6000.
        if (!offsetMatches) {
            TimestampAdjuster timestampAdjuster2 = new TimestampAdjuster(segmentHeader.startTime);
            this.timestampAdjuster = timestampAdjuster2;
            timestampAdjuster2.setReferenceOffset(segmentHeader.startTime - segmentHeader.position);
        }
        // array() requires an array-backed buffer. Both readers are then loaded with the same
        // bytes up to limit.
        byte[] array = byteBuffer.array();
        int limit = byteBuffer.limit();
        byteArray.put(array, limit);
        bits.reset(array, limit);
        bits.skipBits(39);
        // Reads a 33-bit value as one high bit plus 32 low bits. Masking the low word with
        // 0xFFFFFFFFL stops a negative int from sign-extending over the high bit.
        long readBits = ((((long) bits.readBits(1)) << 32) | (bits.readBits(32) & 0xFFFFFFFFL)) + 0;
        bits.skipBits(20);
        // A 12-bit count, used only as the payload size for type 255, followed by the 8-bit
        // command type.
        int readBits2 = bits.readBits(12);
        int readBits3 = bits.readBits(8);
        SpliceCommand spliceCommand = null;
        // The bit reader consumed 39+33+20+12+8 = 112 bits, exactly 14 bytes, so the byte reader
        // skips the same header to reach the command body.
        byteArray.skip(14);
        switch (readBits3) {
            case 0:
                spliceCommand = new SpliceNullCommand();
                break;
            case 4: {
                int readUnsignedByte = byteArray.readUnsignedByte();
                ArrayList arrayList = new ArrayList(readUnsignedByte);
                for (int i = 0; i < readUnsignedByte; i++) {
                    byteArray.readLong();
                    // When the top bit of this flag byte is set, the event has no further fields
                    // and keeps an empty component list.
                    boolean z = (byteArray.readUnsignedByte() & 128) != 0;
                    ArrayList arrayList2 = new ArrayList();
                    if (!z) {
                        int readUnsignedByte2 = byteArray.readUnsignedByte();
                        boolean z2 = (readUnsignedByte2 & 64) != 0;
                        boolean z3 = (readUnsignedByte2 & 32) != 0;
                        if (z2) {
                            byteArray.readLong();
                        }
                        // Without flag 64 the event lists components. Each one's byte and long are
                        // consumed, and only a new MediaCodecSupport(0) is recorded.
                        if (!z2) {
                            int readUnsignedByte3 = byteArray.readUnsignedByte();
                            arrayList2 = new ArrayList(readUnsignedByte3);
                            for (int i2 = 0; i2 < readUnsignedByte3; i2++) {
                                byteArray.readUnsignedByte();
                                byteArray.readLong();
                                arrayList2.add(new MediaCodecSupport(0));
                            }
                        }
                        if (z3) {
                            byteArray.readUnsignedByte();
                            byteArray.readLong();
                        }
                        // Realigns to a byte boundary before two trailing bytes, which are read
                        // and discarded.
                        byteArray.alignToByte();
                        byteArray.readUnsignedByte();
                        byteArray.readUnsignedByte();
                    }
                    ResourceHelper event = new ResourceHelper();
                    event.components = Collections.unmodifiableList(arrayList2);
                    arrayList.add(event);
                }
                spliceCommand = new SpliceScheduleCommand(arrayList);
                break;
            }
            case 5: {
                TimestampAdjuster timestampAdjuster4 = this.timestampAdjuster;
                byteArray.readLong();
                boolean z4 = (128 & byteArray.readUnsignedByte()) != 0;
                long j;
                List list = Collections.EMPTY_LIST;
                if (!z4) {
                    int readUnsignedByte2 = byteArray.readUnsignedByte();
                    boolean z6 = (readUnsignedByte2 & 64) != 0;
                    boolean z7 = (readUnsignedByte2 & 32) != 0;
                    boolean z8 = (readUnsignedByte2 & 16) != 0;
                    // A time is parsed only when flag 64 is set and flag 16 is clear. Otherwise j
                    // stays -9223372036854775807L, as it also does when the top bit is set.
                    j = (!z6 || z8) ? -9223372036854775807L : TimeSignalCommand.parsePts(readBits, byteArray);
                    if (!z6) {
                        int readUnsignedByte3 = byteArray.readUnsignedByte();
                        ArrayList arrayList3 = new ArrayList(readUnsignedByte3);
                        for (int i3 = 0; i3 < readUnsignedByte3; i3++) {
                            byteArray.readUnsignedByte();
                            // Each component time passes through the adjuster, but the adjusted
                            // result is discarded.
                            timestampAdjuster4.adjust(!z8 ? TimeSignalCommand.parsePts(readBits, byteArray) : -9223372036854775807L);
                            arrayList3.add(new MediaCodecSupport(0));
                        }
                        list = arrayList3;
                    }
                    if (z7) {
                        byteArray.readUnsignedByte();
                        byteArray.readLong();
                    }
                    byteArray.alignToByte();
                    byteArray.readUnsignedByte();
                    byteArray.readUnsignedByte();
                } else {
                    j = -9223372036854775807L;
                }
                spliceCommand = new SpliceInsertCommand(j, timestampAdjuster4.adjust(j), list);
                break;
            }
            case 6: {
                // Parses a time with the 33-bit header value, then adjusts it. The byte 1
                // separates this entry from the type-255 one, which is built with 0.
                long pts = TimeSignalCommand.parsePts(readBits, byteArray);
                spliceCommand = new TimeSignalCommand(pts, this.timestampAdjuster.adjust(pts), (byte) 1);
                break;
            }
            case 255: {
                long readLong2 = byteArray.readLong();
                // readBits2 - 4 bytes follow the long. A count below 4 gives a negative size and
                // throws NegativeArraySizeException. The copied bytes are not passed to the
                // command.
                byte[] bArr = new byte[readBits2 - 4];
                byteArray.readBytes(0, bArr, readBits2 - 4);
                spliceCommand = new TimeSignalCommand(readLong2, readBits, (byte) 0);
                break;
            }
        }
        if (spliceCommand == null) {
            return new DecodeResult(new MetadataEntry[0]);
        }
        return new DecodeResult(new MetadataEntry[]{spliceCommand});
    }
}
