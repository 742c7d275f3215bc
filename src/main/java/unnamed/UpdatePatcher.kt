/*
 * Rebuilds a release file from the installed file and a patch, writing it to output while hashing
 * it with SHA-256. applyPatch checks an 80-byte header, opens three inflated streams over slices
 * of the patch bytes, then runs control ops read as varints: copy old bytes, copy extra bytes, or
 * add diff bytes to old bytes. Header mismatches only log and return. Damage, overrun and
 * cancellation throw. A wrong final size or hash deletes output, then throws. The inflaters are
 * ended both on the damaged-size return and in a finally block.
 */
package unnamed

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import unnamed.UpdateFiles as Logger

object UpdatePatcher {
    private val MAGIC = "DYLADLT2".toByteArray(Charsets.UTF_8)

    /**
     * releaseHash must be lowercase hex, because the header hash and the output digest are both
     * formatted with %02x before the string comparison. isCancelled is polled once per control op.
     */
    fun applyPatch(installed: File, patch: File, output: File, releaseHash: String, isCancelled: () -> Boolean) {
        val len = patch.length()
        // Patches shorter than the header or over 64 MiB are rejected before the whole file is
        // read into memory.
        if (len < 80 || len > 64 * 1024 * 1024) {
            Logger.v("Not an update patch")
            return
        }

        val pat = patch.readBytes()
        if (!MAGIC.contentEquals(pat.copyOfRange(0, 8))) {
            Logger.v("Not an update patch")
            return
        }

        // The header holds the magic in bytes 0-7, the old length in 8-15, the new length in
        // 16-23, the 32-byte target hash in 24-55, and the three compressed stream sizes in 56-79.
        val oldLen = readLongLE(pat, 8)
        val newLen = readLongLE(pat, 16)
        val targetHash = pat.copyOfRange(24, 56).joinToString("") { "%02x".format(it) }
        if (targetHash != releaseHash) {
            Logger.v("The patch is for another release")
            return
        }

        if (installed.length() != oldLen) {
            Logger.v("The patch is for another installed version")
            return
        }

        // Three deflated streams follow the 80-byte header: control, diff and extra bytes.
        var pos = 80L
        val inflaters = ArrayList<Inflater>(3)
        val ctrl: InputStream
        val diff: InputStream
        val extra: InputStream
        kotlin.run {
            val streams = ArrayList<InputStream>(3)
            for (i in 0 until 3) {
                val csize = readLongLE(pat, 56 + i * 8)
                // Each stream must fit inside the patch, and pos is the running offset. With sizes
                // 100, 50 and 10, the slices start at 80, 180 and 230.
                if (csize < 0 || pos + csize > pat.size) {
                    inflaters.forEach { it.end() }
                    Logger.v("The patch is damaged")
                    return
                }

                streams.add(InflaterInputStream(ByteArrayInputStream(pat, pos.toInt(), csize.toInt()), Inflater().also { inflaters.add(it) }, 64 * 1024))
                pos += csize
            }

            ctrl = streams[0]
            diff = streams[1]
            extra = streams[2]
        }

        val md = MessageDigest.getInstance("SHA-256")
        var written = 0L

        try { RandomAccessFile(installed, "r").use { old ->
            BufferedOutputStream(output.outputStream(), 256 * 1024).use { out ->
                val buf = ByteArray(64 * 1024)
                val ref = ByteArray(64 * 1024)

                // Every output byte passes through emit, so written and the digest track exactly
                // what was written. Output past newLen is refused before it is written.
                fun emit(count: Int) {
                    if (written + count > newLen) {
                        throw IOException("The patch makes too much")
                    }

                    out.write(buf, 0, count)
                    md.update(buf, 0, count)
                    written += count
                }

                fun copy(count: Long, source: InputStream) {
                    var left = count
                    while (left > 0) {
                        val chunk = minOf(left, buf.size.toLong()).toInt()
                        source.readFully(buf, chunk)
                        emit(chunk)
                        left -= chunk
                    }
                }

                while (true) {
                    if (isCancelled()) {
                        throw CancellationException("cancelled")
                    }
                    val op = ctrl.readVarInt().toInt()
                    when (op) {
                        0 -> break
                        // Copies count bytes from the installed file, starting at offset. The
                        // range must lie inside oldLen.
                        1 -> { // SEEK_OLD
                            val offset = ctrl.readVarInt()
                            val count = ctrl.readVarInt()
                            if (offset < 0 || count < 0 || offset + count > oldLen) {
                                throw IOException("The patch is damaged")
                            }
                            old.seek(offset)
                            var left = count
                            while (left > 0) {
                                val chunk = minOf(left, buf.size.toLong()).toInt()
                                old.readFully(buf, 0, chunk)
                                emit(chunk)
                                left -= chunk
                            }
                        }

                        // Copies the next count bytes of the extra stream unchanged.
                        2 -> copy(ctrl.readVarInt(), extra) // ADD_NEW

                        // Each block adds diffLen diff bytes to old bytes at oldStart + oldPos,
                        // copies extraLen extra bytes, then moves oldPos by a signed step. No
                        // block may pass newLen2.
                        3 -> { // DIFF
                            val oldStart = ctrl.readVarInt()
                            val oldLen2 = ctrl.readVarInt()
                            val newLen2 = ctrl.readVarInt()
                            if (oldStart < 0 || oldLen2 < 0 || oldStart + oldLen2 > oldLen) {
                                throw IOException("The patch is damaged")
                            }
                            var oldPos = 0L
                            var i = 0L
                            while (i < newLen2) {
                                val diffLen = ctrl.readVarInt()
                                val extraLen = ctrl.readVarInt()
                                val adjust = ctrl.readVarInt()
                                // Zigzag decoding maps 0, 1, 2, 3, 4, 5 to 0, -1, 1, -2, 2, -3, so
                                // adjust 5 moves oldPos back by 3.
                                val inc = -(adjust and 1) xor (adjust ushr 1) // zigzag
                                if (diffLen < 0 || extraLen < 0 || i + diffLen + extraLen > newLen2) {
                                    throw IOException("The patch is damaged")
                                }

                                var left = diffLen
                                while (left > 0) {
                                    val chunk = minOf(left, buf.size.toLong()).toInt()
                                    diff.readFully(buf, chunk)
                                    // Adds the old bytes to this diff chunk, clipped to the old range.
                                    var o = maxOf(0L, oldPos)
                                    val end = minOf(oldLen2, oldPos + chunk)
                                    if (end > o) {
                                        old.seek(oldStart + o)
                                        val overlap = (end - o).toInt()
                                        old.readFully(ref, 0, overlap)
                                        o -= oldPos
                                        for (j in 0 until overlap) {
                                            // The addition wraps modulo 256, so 200 plus 100
                                            // stores 44.
                                            buf[o.toInt() + j] = (buf[o.toInt() + j] + ref[j]).toByte()
                                        }
                                    }
                                    emit(chunk)

                                    oldPos += chunk
                                    left -= chunk
                                }

                                copy(extraLen, extra)
                                i += diffLen + extraLen
                                // oldPos has already advanced by diffLen inside the loop, so the
                                // signed step applies from the end of the diff run.
                                oldPos += inc
                            }
                        }

                        else -> throw IOException("The patch is damaged")
                    }
                }
            }
        } } finally { inflaters.forEach { it.end() } }

        // Reaching op 0 early leaves written short, and a file of the wrong length is deleted.
        if (written != newLen) {
            output.delete()
            throw IOException("The patch made the wrong size")
        }

        val res = md.digest().joinToString("") { "%02x".format(it) }
        if (res != releaseHash) {
            output.delete()
            throw IOException("The patched update doesn't match the release")
        }
    }

    /**
     * Reads little-endian base-128, seven bits per byte, where a set high bit means more bytes
     * follow. So bytes 0x96 0x01 give 22 + (1 shl 7) = 150. The end of the stream throws
     * EOFException.
     */
    private fun InputStream.readVarInt(): Long {
        var num = 0L
        for (shift in 0 until 64 step 7) {
            val byte = read()
            if (byte < 0) {
                throw EOFException("The patch is damaged")
            }

            num = num or ((byte and 127).toLong() shl shift)
            if ((byte and 128) == 0) {
                return num
            }
        }

        Logger.v("The patch is damaged")
        return 0
    }

    /**
     * Loops because read may return fewer bytes than asked for. Reaching the end of the stream
     * before count bytes throws.
     */
    private fun InputStream.readFully(buf: ByteArray, count: Int) {
        var off = 0
        while (off < count) {
            val read = read(buf, off, count - off)
            if (read < 0) throw EOFException("The patch is damaged")
            off += read
        }
    }

    /**
     * Assembles eight bytes least significant first, masking each one to avoid sign extension.
     */
    private fun readLongLE(bytes: ByteArray, off: Int): Long {
        var v = 0L
        for (i in 0 until 8) {
            v = v or ((bytes[off + i].toLong() and 0xff) shl (i * 8))
        }
        return v
    }
}
