// Stands for com.kyant.taglib (TagLib for Android, a native library no registry here serves): the
// members TagWriter calls. Reads and writes ID3v2.4 tags (text, TXXX, USLT lyrics, APIC pictures)
// at the start of the file behind a raw file descriptor, reached through /proc/self/fd.
package com.kyant.taglib

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile

class Picture(val data: ByteArray, val description: String, val pictureType: String, val mimeType: String)

class Metadata(val propertyMap: HashMap<String, Array<String>>, val pictures: Array<Picture>)

object TagLib {
    private val TEXT = mapOf("TIT2" to "TITLE", "TPE1" to "ARTIST", "TALB" to "ALBUM", "TPE2" to "ALBUMARTIST",
        "TCON" to "GENRE", "TRCK" to "TRACKNUMBER", "TDRC" to "DATE", "TSRC" to "ISRC")
    private val FRAME = TEXT.entries.associate { (k, v) -> v to k }

    private fun open(fd: Int, mode: String) = RandomAccessFile(File("/proc/self/fd/$fd"), mode)

    private fun syncsafe(b: ByteArray, at: Int) = (0..3).fold(0) { acc, i -> (acc shl 7) or (b[at + i].toInt() and 0x7f) }

    private fun syncsafeBytes(n: Int) = ByteArray(4) { ((n shr (7 * (3 - it))) and 0x7f).toByte() }

    private fun text(b: ByteArray, from: Int, to: Int): String {
        val cs = when (b[from].toInt()) { 1 -> Charsets.UTF_16; 2 -> Charsets.UTF_16BE; 3 -> Charsets.UTF_8; else -> Charsets.ISO_8859_1 }
        return String(b, from + 1, to - from - 1, cs).trimEnd('\u0000')
    }

    /** The whole file, the end of its ID3v2 tag (0 without one), and the tag's frames. */
    private fun read(fd: Int): Triple<ByteArray, Int, List<Pair<String, ByteArray>>> {
        val all = open(fd, "r").use { f -> ByteArray(f.length().toInt()).also { f.readFully(it) } }
        if (all.size < 10 || String(all, 0, 3, Charsets.ISO_8859_1) != "ID3") return Triple(all, 0, emptyList())
        val end = 10 + syncsafe(all, 6)
        val frames = ArrayList<Pair<String, ByteArray>>()
        var at = 10
        while (at + 10 <= end && all[at] != 0.toByte()) {
            val size = if (all[3].toInt() == 4) syncsafe(all, at + 4) else
                (0..3).fold(0) { acc, i -> (acc shl 8) or (all[at + 4 + i].toInt() and 0xff) }
            frames += String(all, at, 4, Charsets.ISO_8859_1) to all.copyOfRange(at + 10, minOf(end, at + 10 + size))
            at += 10 + size
        }
        return Triple(all, minOf(end, all.size), frames)
    }

    fun getMetadata(fd: Int, readPictures: Boolean): Metadata? = runCatching {
        val map = HashMap<String, Array<String>>()
        val pictures = ArrayList<Picture>()
        for ((id, b) in read(fd).third) {
            when {
                id == "TXXX" -> text(b, 0, b.size).split('\u0000', limit = 2).takeIf { it.size == 2 }
                    ?.let { map[it[0].uppercase()] = arrayOf(it[1]) }
                id in TEXT -> map[TEXT.getValue(id)] = text(b, 0, b.size).split('\u0000').toTypedArray()
                id == "USLT" -> map["LYRICS"] = arrayOf(String(b, 4, b.size - 4, Charsets.UTF_8).substringAfter('\u0000'))
                id == "APIC" && readPictures -> {
                    val mimeEnd = (1 until b.size).first { b[it] == 0.toByte() }
                    val descEnd = (mimeEnd + 2 until b.size).first { b[it] == 0.toByte() }
                    pictures += Picture(b.copyOfRange(descEnd + 1, b.size), String(b, mimeEnd + 2, descEnd - mimeEnd - 2, Charsets.UTF_8),
                        if (b[mimeEnd + 1].toInt() == 3) "Front Cover" else "Other", String(b, 1, mimeEnd - 1, Charsets.ISO_8859_1))
                }
            }
        }
        Metadata(map, pictures.toTypedArray())
    }.getOrNull()

    private fun frame(id: String, body: ByteArray) = id.toByteArray(Charsets.ISO_8859_1) + syncsafeBytes(body.size) + ByteArray(2) + body

    /** Writes the tag built from [frames] in front of the audio, replacing the old tag. */
    private fun write(fd: Int, frames: List<ByteArray>): Boolean = runCatching {
        val (all, audioStart) = read(fd).let { it.first to it.second }
        val body = ByteArrayOutputStream().apply { frames.forEach { write(it) } }.toByteArray()
        val header = "ID3".toByteArray() + byteArrayOf(4, 0, 0) + syncsafeBytes(body.size)
        open(fd, "rw").use { f ->
            f.setLength(0)
            f.write(header); f.write(body); f.write(all, audioStart, all.size - audioStart)
        }
        true
    }.getOrDefault(false)

    private fun kept(fd: Int, keep: (String) -> Boolean) = read(fd).third.filter { keep(it.first) }.map { frame(it.first, it.second) }

    fun savePropertyMap(fd: Int, map: HashMap<String, Array<String>>): Boolean {
        val frames = kept(fd) { it == "APIC" }.toMutableList()
        for ((key, values) in map) {
            val value = values.joinToString("\u0000")
            frames += when (key) {
                in FRAME -> frame(FRAME.getValue(key), byteArrayOf(3) + value.toByteArray())
                "LYRICS" -> frame("USLT", byteArrayOf(3) + "eng".toByteArray() + 0 + value.toByteArray())
                else -> frame("TXXX", byteArrayOf(3) + key.toByteArray() + 0 + value.toByteArray())
            }
        }
        return write(fd, frames)
    }

    fun savePictures(fd: Int, pictures: Array<Picture>): Boolean = write(fd, kept(fd) { it != "APIC" } + pictures.map {
        frame("APIC", byteArrayOf(3) + it.mimeType.toByteArray() + 0 + (if (it.pictureType == "Front Cover") 3 else 0).toByte() +
            it.description.toByteArray() + 0 + it.data)
    })
}
