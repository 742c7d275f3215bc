/*
 * Decodes the first audio track of a caller-configured source into float samples and resamples
 * them. A MediaCodec decodes asynchronously, with its callback on a dedicated handler thread. That
 * callback shares the extractor, a latch, a failure holder, an end flag and a PcmBuffer, which
 * this method reads once the latch opens. The codec's release is then posted to the same thread.
 * Any exception, timeout or unusable input yields null.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal object AudioDecoder {

  fun decodeToFloats(timeMs: Long, configure: (MediaExtractor) -> Unit): FloatArray? {
    val extractor = MediaExtractor()
    val worker =
      HandlerThread("dyla-decode").apply {
        start()
      }

    var decoder: MediaCodec? = null
    try {
      configure(
        extractor
      )
      // With no tracks the range is empty, so firstOrNull gives null and the method returns null;
      // the finally block still releases everything.
      val lastIndex = extractor.trackCount - 1
      val track =
        (0..
            lastIndex)
          .firstOrNull {
            extractor.getTrackFormat(it)
              .getString(
                MediaFormat.KEY_MIME
              )
              ?.startsWith(
                "audio/"
              ) ?: false
          }
          ?: return null

      extractor.selectTrack(
        track
      )
      val format =
        extractor.getTrackFormat(
          track
        )

      val mime =
        format.getString(
          MediaFormat.KEY_MIME
        ) ?: return null

      val rate =
        format.getInteger(
          MediaFormat.KEY_SAMPLE_RATE
        )

      val channels =
        format.getInteger(
          MediaFormat.KEY_CHANNEL_COUNT
        )

      val pcm =
        PcmBuffer().apply {
          sampleRate =
            rate
          this.channels =
            channels
          samples =
            FloatArray(
              0
            )
        }

      val done =
        CountDownLatch(
          1
        )

      val failure =
        Ref.ObjectRef<Exception>()
      val ended =
        Ref.BooleanRef()

      val codec =
        MediaCodec.createDecoderByType(
          mime
        )
      decoder =
        codec

      // The callback gets the start time twice: in milliseconds and multiplied by 1,000 into the
      // microseconds MediaExtractor uses.
      codec.setCallback(

        AudioDecodeCallback(
          ended,
          extractor,
          timeMs * 1_000L,
          failure,
          done,
          pcm,
          timeMs,
        ),
        Handler(
          worker.looper
        ),
      )
      codec.configure(
        format,
        null,
        null,
        0,
      )

      codec.start()

      // A timeout makes check throw IllegalStateException, which the catch below logs before
      // returning null.
      check(
        done.await(
          30L,
          TimeUnit.SECONDS,
        )
      ) { "decoder stuck" }

      failure.element?.let {
        throw it
      }

      val stopped =
        CountDownLatch(
          1
        )
      Handler(worker.looper)
        .post(
          ReleaseTask(
            stopped,
            codec,
            1,
          )
        )

      // The await result is ignored, so a slow release does not stop the samples from being
      // returned.
      stopped.await(
        2,
        TimeUnit.SECONDS,
      )

      val length =
        pcm.count

      // Less than one second of audio is not enough
      if (length < pcm.sampleRate)
        return null

      // copyOf sizes the array to exactly count entries, trimming the buffer or padding it with
      // zeros.
      return UiHelpers
        .resampleKernel(
          pcm.sampleRate,
          pcm.samples.copyOf(
            length
          ),
        )
    } catch (
      err:
        Exception
    ) {

      val reason =
        err.javaClass
          .simpleName

      Log.w(
        "DylaMatch",
        "could not decode: $reason: ${err.message}",
      )
      return null
    } finally {
      // Errors while releasing the decoder are ignored.
      runCatching {
        // decoder is set only after the codec is created, so earlier failures skip this release.
        decoder?.release()
      }
      extractor.release()
      worker.quitSafely()
    }
  }
}
