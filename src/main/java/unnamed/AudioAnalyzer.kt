package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.DataInputStream
import java.io.InputStream

/** ReplayGain values of a file, in dB and linear peak. */
data class ReplayGain(val trackGain: Float?, val trackPeak: Float?, val albumGain: Float?, val albumPeak: Float?)

/** What [AudioAnalyzer] read from one file; every field is null when the file does not say. */
data class AudioInfo(
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val genre: String? = null,
    val durationMs: Long? = null,
    val year: Int? = null,
    val trackNumber: Int? = null,
    val discNumber: Int? = null,
    val composer: String? = null,
    val channels: Int? = null,
    val sampleRate: Int? = null,
    val bitDepth: Int? = null,
    val bitrate: Int? = null,
    val replayGain: ReplayGain? = null,
)

/**
 * Reads the stream format and tags of an audio file: RIFF/WAVE headers and their LIST/INFO tags
 * directly, anything else through MediaMetadataRetriever.
 */
class AudioAnalyzer(private val context: Context) {

    /** Null when the file can't be opened or carries nothing readable. */
    fun analyze(uri: Uri): AudioInfo? {
        val wav = runCatching { context.contentResolver.openInputStream(uri)?.use(::readWav) }.getOrNull()
        if (wav != null) return wav
        return runCatching {
            val r = MediaMetadataRetriever()
            try {
                r.setDataSource(context, uri)
                fun text(key: Int) = r.extractMetadata(key)?.takeIf { it.isNotBlank() }
                fun number(key: Int) = text(key)?.substringBefore('/')?.trim()?.toIntOrNull()
                AudioInfo(
                    title = text(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    artist = text(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    album = text(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    genre = text(MediaMetadataRetriever.METADATA_KEY_GENRE),
                    durationMs = text(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull(),
                    year = number(MediaMetadataRetriever.METADATA_KEY_YEAR),
                    trackNumber = number(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER),
                    discNumber = number(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER),
                    composer = text(MediaMetadataRetriever.METADATA_KEY_COMPOSER),
                    sampleRate = number(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE),
                    bitDepth = number(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE),
                    bitrate = number(MediaMetadataRetriever.METADATA_KEY_BITRATE),
                )
            } finally {
                r.release()
            }
        }.getOrNull()?.takeIf { it != AudioInfo() }
    }

    /** The fmt, data and LIST/INFO chunks of a RIFF/WAVE stream; null for any other stream. */
    private fun readWav(input: InputStream): AudioInfo? {
        val s = DataInputStream(input.buffered())
        val head = ByteArray(12)
        s.readFully(head)
        if (String(head, 0, 4, Charsets.US_ASCII) != "RIFF" || String(head, 8, 4, Charsets.US_ASCII) != "WAVE") return null
        var info = AudioInfo()
        var byteRate = 0
        val tags = HashMap<String, String>()
        val id = ByteArray(4)
        while (true) {
            if (s.read(id) < 4) break
            val size = Integer.reverseBytes(s.readInt()).toLong() and 0xffffffffL
            when (String(id, Charsets.US_ASCII)) {
                "fmt " -> {
                    val fmt = ByteArray(size.toInt()).also(s::readFully)
                    fun le(at: Int, n: Int) = (0 until n).fold(0) { acc, i -> acc or ((fmt[at + i].toInt() and 0xff) shl (8 * i)) }
                    byteRate = le(8, 4)
                    info = info.copy(channels = le(2, 2), sampleRate = le(4, 4), bitDepth = le(14, 2), bitrate = byteRate * 8)
                }
                "data" -> {
                    if (byteRate > 0) info = info.copy(durationMs = size * 1000 / byteRate)
                    s.skipFully(size)
                }
                "LIST" -> {
                    val list = ByteArray(size.toInt()).also(s::readFully)
                    if (String(list, 0, 4, Charsets.US_ASCII) == "INFO") {
                        var at = 4
                        while (at + 8 <= list.size) {
                            val key = String(list, at, 4, Charsets.US_ASCII)
                            val len = (0 until 4).fold(0) { acc, i -> acc or ((list[at + 4 + i].toInt() and 0xff) shl (8 * i)) }
                            if (at + 8 + len > list.size) break
                            tags[key] = String(list, at + 8, len, Charsets.UTF_8).trimEnd('\u0000').trim()
                            at += 8 + len + (len and 1)
                        }
                    }
                }
                else -> s.skipFully(size)
            }
            if (size and 1L == 1L) s.skipFully(1)
        }
        if (info.sampleRate == null) return null
        fun tag(key: String) = tags[key]?.takeIf { it.isNotBlank() }
        return info.copy(
            title = tag("INAM"), artist = tag("IART"), album = tag("IPRD"), genre = tag("IGNR"),
            year = tag("ICRD")?.take(4)?.toIntOrNull(), trackNumber = tag("ITRK")?.substringBefore('/')?.toIntOrNull(),
        )
    }

    private fun DataInputStream.skipFully(n: Long) {
        var left = n
        while (left > 0) {
            val skipped = skip(left)
            if (skipped <= 0) { if (read() < 0) return else left-- } else left -= skipped
        }
    }
}
