/*
 * Writes an Ogg stream carrying Opus to a file. The constructor opens a buffered stream, picks a
 * serial number and writes two single-packet pages: the identification header and the comment
 * header. flushPages writes packets queued in pendingPackets as one page at the current
 * granulePosition; close writes a final end-of-stream page and closes the file, once. writePage
 * builds each page with its lacing table and CRC, and pageSequence numbers pages in write order
 * from 0.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;

public final class OggWriter implements Closeable {
    public final BufferedOutputStream output;
    public final int serialNumber;
    public long granulePosition;
    public final ArrayList<byte[]> pendingPackets;
    public int pageSequence;
    public boolean closed;
    public static final int[] CRC_TABLE;
    
    public OggWriter(File file) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        this.output = new BufferedOutputStream(stream, 16384);
        // The serial number is the nanosecond clock XORed with the file's hash code, truncated to
        // int.
        this.serialNumber = (int) (System.nanoTime() ^ (long) file.hashCode());
        this.pendingPackets = new ArrayList<>(50);
        byte[] header = new byte[19];
        Charset charset = Charsets.UTF_8;
        byte[] magic = "OpusHead".getBytes(charset);
        
        ArraysKt.copyInto(magic, header, 0, 0, magic.length);
        // Header layout: version 1, one channel, pre-skip 56 + 1*256 = 312 little-endian at bytes
        // 10-11, input rate 48000 at 12-15, zero output gain and mapping family 0.
        header[8] = 1;
        header[9] = 1;
        header[10] = 56;
        header[11] = 1;
        putIntLe(12, header, 48000);
        header[16] = 0;
        header[17] = 0;
        header[18] = 0;
        // 2 is the beginning-of-stream header type flag.
        this.writePage(2, 0L, (List) CollectionsKt.listOf(header));
        byte[] bytes = "Acme".getBytes(charset);
        // Comment packet: 8-byte magic, 4-byte vendor length, the vendor bytes, then a 4-byte user
        // comment count of 0.
        byte[] comment = new byte[8 + 8 + bytes.length];
        ArraysKt.copyInto("OpusTags".getBytes(charset), comment, 0, 0, 8);
        putIntLe(8, comment, bytes.length);
        ArraysKt.copyInto(bytes, comment, 12, 0, bytes.length);
        putIntLe(bytes.length + 12, comment, 0);
        this.writePage(0, 0L, (List) CollectionsKt.listOf(comment));
    }
    
    @Override
    public final void close() throws IOException {
        // Makes close idempotent; finally closes the stream even if the last page write throws.
        if (!this.closed) {
            this.closed = true;
            try {
                this.flushPages(true);
            } finally {
                this.output.close();
            }
        }
    }
    
    public final void flushPages(boolean stream) throws IOException {
        // With stream true a page is written even with no packets, so the end-of-stream flag (4)
        // always reaches the file; packets are copied before writing and cleared after.
        if (!this.pendingPackets.isEmpty() || stream) {
            List packets = CollectionsKt.toList(this.pendingPackets);
            int flags = stream ? 4 : 0;
            this.writePage(flags, this.granulePosition, packets);
            this.pendingPackets.clear();
        }
    }
    
    /**
     * The value passed as segments is the header type byte, not a count.
     */
    public final void writePage(int segments, long granule, List<byte[]> packets) throws IOException {
        ArrayList<Integer> ss = new ArrayList<>();
        Iterator<byte[]> packetIterator = packets.iterator();
        
        while (packetIterator.hasNext()) {
            byte[] packet = packetIterator.next();
            int remaining;
            
            // Lacing: each packet becomes as many 255 values as fit plus a final remainder below
            // 255, so 600 bytes give 255, 255, 90 and exactly 510 gives 255, 255, 0, marking where
            // the packet ends.
            for (remaining = packet.length; remaining >= 255; remaining -= 255) {
                ss.add(255);
            }
            
            ss.add(remaining);
        }
        
        // One page holds at most 255 lacing values; more fails and writes nothing.
        if (ss.size() <= 255) {
            Iterator<byte[]> sizeIterator = packets.iterator();
            
            int dataSize = 0;
            while (sizeIterator.hasNext()) {
                dataSize += sizeIterator.next().length;
            }
            
            // 27 fixed header bytes, then one lacing byte per segment, then packet data.
            int pageSize = 27 + ss.size() + dataSize;
            byte[] page = new byte[pageSize];
            ArraysKt.copyInto("OggS".getBytes(Charsets.UTF_8), page, 0, 0, 4);
            page[4] = 0;
            page[5] = (byte) segments;
            
            // Granule position as 8 bytes, little-endian, at bytes 6-13.
            for (int pos = 6; pos <= 13; ++pos) {
                page[pos] = (byte) (int) (granule >>> (pos - 6) * 8);
            }
            
            putIntLe(14, page, this.serialNumber);
            putIntLe(18, page, this.pageSequence++);
            page[26] = (byte) ss.size();
            int segmentIndex = 0;
            int segmentCount = ss.size();
            
            for (int j = 0; j < segmentCount; ++j) {
                Number segmentSize = ss.get(j);
                int index = segmentIndex++;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                
                page[27 + index] = (byte) segmentSize.intValue();
            }
            
            int offset = 27 + ss.size();
            Iterator<byte[]> dataIterator = packets.iterator();
            
            while (dataIterator.hasNext()) {
                byte[] packet = dataIterator.next();
                ArraysKt.copyInto(packet, page, offset, 0, packet.length);
                offset += packet.length;
            }
            
            // The CRC runs over the whole page while bytes 22-25 are still zero, as the new array
            // leaves them, and is then stored there.
            int crc = 0;
            
            for (int pos = 0; pos < pageSize; ++pos) {
                byte value = page[pos];
                int idx = crc >>> 24 ^ value & 255;
                crc = CRC_TABLE[idx & 255] ^ crc << 8;
            }
            
            putIntLe(22, page, crc);
            this.output.write(page);
        } else {
            Logger2.fail("too many segments for one page");
        }
    }
    
    /** Writes value into bytes at offset, little-endian (Ogg and Opus headers are). */
    private static void putIntLe(int offset, byte[] bytes, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    static {
        // Table for an MSB-first CRC-32 with zero initial value; each entry is its index shifted
        // to the top byte and reduced through eight shift-and-XOR steps with the polynomial.
        int[] table = new int[256];
        
        for (int i = 0; i < 256; ++i) {
            int r = i << 24;
            
            for (int bit = 0; bit < 8; ++bit) {
                int topBit = r & -2147483648;
                r <<= 1;
                if (topBit != 0) {
                    r ^= 79764919;
                }
            }
            
            table[i] = r;
        }
        
        CRC_TABLE = table;
    }
}
