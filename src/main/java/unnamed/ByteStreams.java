/*
 * Reads a whole InputStream into one byte array by filling a queue of ever larger chunks, then
 * joining them at the exact count read. Input is capped at 2147483639 bytes, and a longer stream
 * raises OutOfMemoryError.
 */
package unnamed;

import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreams {

    static {
        new NullOutputStream();
    }

    /**
     * Reuses the first chunk when it alone holds totalLength bytes; otherwise it copies in order.
     * For example, chunks of 128 and 512 with a total of 300 give 128 bytes from the first chunk
     * plus 172 from the second.
     */
    public static byte[] joinChunks(ArrayDeque queue, int totalLength) {
        if (queue.isEmpty()) {
            return new byte[0];
        }
        byte[] first = (byte[]) queue.remove();
        if (first.length == totalLength) {
            return first;
        }
        int remaining = totalLength - first.length;
        byte[] result = Arrays.copyOf(first, totalLength);
        while (remaining > 0) {
            byte[] chunk = (byte[]) queue.remove();
            int count = Math.min(remaining, chunk.length);
            System.arraycopy(chunk, 0, result, totalLength - remaining, count);
            remaining -= count;
        }
        return result;
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ArrayDeque queue = new ArrayDeque(20);
        // highestOneBit(0) is 0, so the first buffer is always 128 bytes, and later buffers are
        // 512, 2048, 8192, then 16384.
        int bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int totalRead = 0;
        while (totalRead < 2147483639) {
            int chunkSize = Math.min(bufferSize, 2147483639 - totalRead);
            byte[] chunk = new byte[chunkSize];
            queue.add(chunk);
            int offset = 0;
            while (offset < chunkSize) {
                int read = inputStream.read(chunk, offset, chunkSize - offset);
                if (read == -1) {
                    // totalRead counts only the bytes actually read, so a partly filled last chunk
                    // is cut to size by joinChunks.
                    return joinChunks(queue, totalRead);
                }
                offset += read;
                totalRead += read;
            }
            // Next buffer grows fourfold while small, twofold afterwards.
            bufferSize = Ints.saturatedCast((long) bufferSize * (bufferSize < 4096 ? 4 : 2));
        }
        // One more single-byte read tells a stream of exactly the cap apart from a longer one.
        if (inputStream.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return joinChunks(queue, 2147483639);
    }
}
