package unnamed

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Writes a 16-bit stereo PCM WAV of [ms] milliseconds (a [hz] tone, or a click of it on each beat at [bpm];
 *  with a [snare] level, every second click is a noise burst of that level) for tests. */
fun writeTestWav(file: File, ms: Int, rate: Int = 44100, bpm: Int = 0, hz: Int = 440, snare: Double = 0.0): File {
    val frames = rate * ms / 1000
    val b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + frames * 4).put("WAVEfmt ".toByteArray())
    b.putInt(16).putShort(1).putShort(2).putInt(rate).putInt(rate * 4).putShort(4).putShort(16)
    b.put("data".toByteArray()).putInt(frames * 4)
    val noise = java.util.Random(1)
    for (i in 0 until frames) {
        val gain = if (bpm > 0) Math.exp(-(i % (rate * 60 / bpm)) / (rate * 0.01)) else 1.0
        val tone = if (snare > 0 && i / (rate * 60 / bpm) % 2 == 1) (noise.nextDouble() * 2 - 1) * snare else Math.sin(i * 2 * Math.PI * hz / rate)
        val v = (tone * 8000 * gain).toInt().toShort()
        b.putShort(v).putShort(v)
    }
    file.parentFile?.mkdirs()
    file.writeBytes(b.array())
    return file
}
