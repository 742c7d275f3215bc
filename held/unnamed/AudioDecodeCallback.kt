/*
 * Runs an asynchronous MediaCodec audio decode that feeds the codec from extractor and collects
 * decoded PCM into sink. Input callbacks queue samples until the extractor runs out or passes
 * maxTimeUs, then queue end-of-stream and set finished. Output callbacks copy PCM and count down
 * doneLatch at end of stream or once enough bytes are written. Any failure is stored in error and
 * also counts down doneLatch, so a thread waiting on it wakes either way and must check error.
 */
package unnamed

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

class AudioDecodeCallback(
    val finished: kotlin.jvm.internal.Ref.BooleanRef, val extractor: MediaExtractor,
    val maxTimeUs: Long, val error: kotlin.jvm.internal.Ref.ObjectRef<Exception?>,
    val doneLatch: CountDownLatch, val sink: PcmBuffer, val scale: Long,
) : MediaCodec.Callback() {
    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        val extractor = extractor
        // After end-of-stream has been queued, later input buffers are ignored.
        if (finished.element) return
        try {
            val buf = codec.getInputBuffer(index) ?: return
            // A read failure is mapped to -1 and so ends the stream like running out of data.
            val len = runCatching { extractor.readSampleData(buf, 0) }.getOrDefault(-1)
            val pts = extractor.sampleTime
            // E.g. with maxTimeUs 2_000_000, a sample at 2_010_000 µs queues end-of-stream instead
            // of data.
            if (len >= 0 && pts <= maxTimeUs) {
                codec.queueInputBuffer(index, 0, len, pts, 0)
                extractor.advance()
            } else {
                finished.element = true
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            }
        } catch (e: Exception) {
            error.element = e
            doneLatch.countDown()
        }
    }

    override fun onOutputBufferAvailable(
        codec: MediaCodec,
        index: Int,
        info: MediaCodec.BufferInfo
    ) {
        val out: ByteBuffer? = try {
            codec.getOutputBuffer(index)
        } catch (e: Exception) {
            error.element = e
            doneLatch.countDown()
            return
        }
        try {
            if (out != null && info.size > 0) {
                out.order(java.nio.ByteOrder.nativeOrder())
                out.position(info.offset)
                out.limit(info.offset + info.size)
                // With 44100 Hz, scale 1000 and stereo 16-bit, the stop threshold below is 44100 *
                // 2 * 2 = 176400 bytes.
                sink.write(info.size, out)
            }
            // The output buffer is released even when empty. The stop threshold below is
            // sampleRate * scale / 1000 frames, counted in bytes per channel and sample size.
            codec.releaseOutputBuffer(index, false)
            // Finish at end of stream or once enough PCM has been collected.
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                || sink.writtenBytes >= sink.sampleRate * scale / 1000L *
                    sink.channelCount * (if (sink.isFloat) 4 else 2)
            ) doneLatch.countDown()
        } catch (e: Exception) {
            error.element = e
            doneLatch.countDown()
        }
    }

    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
        sink.apply {
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            // A missing pcm-encoding key counts as 16-bit, so the threshold uses 2 bytes per
            // sample.
            isFloat = format.containsKey("pcm-encoding")
                    && format.getInteger("pcm-encoding") == AudioFormat.ENCODING_PCM_FLOAT
        }
    }

    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        error.element = e
        doneLatch.countDown()
    }
}
