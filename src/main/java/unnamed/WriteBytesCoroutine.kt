/*
 * Sends a byte array over an iroh SendStream. With flag 0 it frames the payload as a 4-byte length
 * followed by the bytes, so 3 bytes go out as 7; any other flag writes the bytes unframed.
 */
package unnamed

import computer.iroh.SendStream
import java.nio.ByteBuffer

suspend fun writeBytesCoroutine(output: SendStream, data: ByteArray, flag: Byte) {
    if (flag == 0.toByte()) {
        // Big-endian length prefix followed by the payload
        val buffer = ByteBuffer.allocate(data.size + 4)
            .putInt(data.size)
            .put(data)
            .array()
        output.writeAll(buffer)
    } else {
        output.writeAll(data)
    }
}
