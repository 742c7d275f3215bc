package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin

/**
 * Turns an audio file into an [AudioPrint]: the sound is decoded to PCM (16-bit WAV read directly,
 * anything else through MediaExtractor/MediaCodec), mixed to mono and taken down to 5512 Hz; every
 * 128 samples a 512-sample window gives the energy of 33 bands between 300 and 2000 Hz, and each of
 * the 32 bits says whether the energy step between two neighbouring bands grew since the last frame.
 */
class AudioFingerprinter {
    fun fingerprint(file: File): AudioPrint? {
        val (pcm, rate) = readWav(file) ?: decode(file) ?: return null
        val mono = resample(pcm, rate)
        if (mono.size < WINDOW) return null
        val edges = IntArray(BANDS + 1) { b -> (300.0 * Math.pow(2000.0 / 300.0, b.toDouble() / BANDS) * WINDOW / RATE).toInt() }
        val hann = DoubleArray(WINDOW) { 0.5 - 0.5 * cos(2 * PI * it / WINDOW) }
        val frames = (mono.size - WINDOW) / HOP + 1
        var last = DoubleArray(BANDS)
        val words = IntArray(frames - 1)
        for (f in 0 until frames) {
            val energy = DoubleArray(BANDS)
            for (b in 0 until BANDS) for (k in edges[b] until maxOf(edges[b + 1], edges[b] + 1)) {
                var re = 0.0
                var im = 0.0
                for (n in 0 until WINDOW) {
                    val x = mono[f * HOP + n] * hann[n]
                    val phase = k * n % WINDOW
                    re += x * COS[phase]
                    im -= x * SIN[phase]
                }
                energy[b] += re * re + im * im
            }
            for (b in 0 until BANDS) energy[b] = ln(energy[b] + 1e-9)
            if (f > 0) {
                var word = 0
                for (b in 0 until 32) {
                    if ((energy[b] - energy[b + 1]) - (last[b] - last[b + 1]) > 0) word = word or (1 shl b)
                }
                words[f - 1] = word
            }
            last = energy
        }
        return AudioPrint(words)
    }

    // Mono samples at 5512 Hz, each the mean of the source samples that fall into it.
    private fun resample(pcm: ShortArray, rate: Int): FloatArray {
        val out = FloatArray((pcm.size.toLong() * RATE / rate).toInt())
        for (i in out.indices) {
            val from = (i.toLong() * rate / RATE).toInt()
            val to = maxOf(from + 1, ((i + 1).toLong() * rate / RATE).toInt()).coerceAtMost(pcm.size)
            var sum = 0f
            for (j in from until to) sum += pcm[j]
            out[i] = sum / maxOf(1, to - from) / 32768f
        }
        return out
    }

    // 16-bit PCM WAV, mixed to mono; null for any other file. A data chunk cut short is read as far as it goes.
    private fun readWav(file: File): Pair<ShortArray, Int>? {
        val bytes = file.readBytes()
        if (bytes.size < 12 || String(bytes, 0, 4, Charsets.US_ASCII) != "RIFF" || String(bytes, 8, 4, Charsets.US_ASCII) != "WAVE") return null
        val b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var at = 12
        var channels = 0
        var rate = 0
        while (at + 8 <= bytes.size) {
            val id = String(bytes, at, 4, Charsets.US_ASCII)
            val size = b.getInt(at + 4)
            if (id == "fmt ") {
                if (b.getShort(at + 8).toInt() != 1 || b.getShort(at + 22).toInt() != 16) return null
                channels = b.getShort(at + 10).toInt()
                rate = b.getInt(at + 12)
            } else if (id == "data" && channels > 0) {
                val frames = (minOf(size.toLong() and 0xffffffffL, (bytes.size - at - 8).toLong()) / (2 * channels)).toInt()
                return ShortArray(frames) { i ->
                    var sum = 0
                    for (c in 0 until channels) sum += b.getShort(at + 8 + (i * channels + c) * 2)
                    (sum / channels).toShort()
                } to rate
            }
            at += 8 + size + (size and 1)
        }
        return null
    }

    // The first audio track through the platform decoder, mixed to mono; null when nothing decodes.
    private fun decode(file: File): Pair<ShortArray, Int>? = runCatching {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.path)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            val samples = ArrayList<Short>()
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            var rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            try {
                codec.configure(format, null, null, 0)
                codec.start()
                val info = MediaCodec.BufferInfo()
                var inputDone = false
                while (true) {
                    if (!inputDone) {
                        val input = codec.dequeueInputBuffer(10_000)
                        if (input >= 0) {
                            val size = extractor.readSampleData(codec.getInputBuffer(input)!!, 0)
                            if (size < 0) {
                                codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                codec.queueInputBuffer(input, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    val output = codec.dequeueOutputBuffer(info, 10_000)
                    if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        rate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    } else if (output >= 0) {
                        val pcm = codec.getOutputBuffer(output)!!.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                        while (pcm.remaining() >= channels) {
                            var sum = 0
                            repeat(channels) { sum += pcm.get() }
                            samples += (sum / channels).toShort()
                        }
                        codec.releaseOutputBuffer(output, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
            } finally {
                codec.release()
            }
            samples.toShortArray() to rate
        } finally {
            extractor.release()
        }
    }.getOrNull()?.takeIf { it.first.isNotEmpty() }

    private companion object {
        const val RATE = 5512
        const val HOP = 128
        const val WINDOW = 512
        const val BANDS = 33
        val COS = DoubleArray(WINDOW) { cos(2 * PI * it / WINDOW) }
        val SIN = DoubleArray(WINDOW) { sin(2 * PI * it / WINDOW) }
    }
}
