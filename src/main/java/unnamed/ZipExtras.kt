package unnamed

import java.io.IOException
import okio.BufferedSource

/** Walks the extra fields of a zip header, as okio's zip reader does. */
object ZipExtras {
    /**
     * Reads [extraSize] bytes of extra fields from [reader], handing each field's id and size to
     * [block]. Bytes of a field that [block] leaves unread are skipped.
     */
    @JvmStatic
    fun forEachField(reader: BufferedSource, extraSize: Int, block: (Int, Long) -> Any?) {
        var remaining = extraSize.toLong()
        while (remaining != 0L) {
            if (remaining < 4) throw IOException("bad zip: truncated header in extra field")
            val headerId = reader.readShortLe().toInt() and 0xffff
            val dataSize = reader.readShortLe().toLong() and 0xffff
            remaining -= 4
            if (remaining < dataSize) throw IOException("bad zip: truncated value in extra field")
            reader.require(dataSize)
            val sizeBefore = reader.buffer.size
            block(headerId, dataSize)
            val fieldRemaining = dataSize + reader.buffer.size - sizeBefore
            when {
                fieldRemaining < 0 -> throw IOException("unsupported zip: too many bytes processed for $headerId")
                fieldRemaining > 0 -> reader.buffer.skip(fieldRemaining)
            }
            remaining -= dataSize
        }
    }
}
