/*
 * Decodes an image source into a bitmap for the image loader, with a semaphore permit limiting how
 * many decodes run at once.
 */
package unnamed

import android.graphics.ImageDecoder
import coil3.asImage
import coil3.decode.DecodeResult as DrawableResult
import coil3.decode.Decoder
import coil3.request.Options as RequestOptions
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.jvm.internal.Ref

class BitmapDecoder(
  val source: ImageDecoder.Source,
  val closeable: AutoCloseable,
  val options: RequestOptions,
  val semaphore: Semaphore,
) : Decoder {

  override suspend fun decode(): DrawableResult = semaphore.withPermit {
    // use closes the closeable after decoding returns or throws, while the permit is still held.
    closeable.use {
      // Passed to the header listener, and its value after decoding becomes the result's sampled
      // flag.
      val isSampled = Ref.BooleanRef()
      val bitmap = ImageDecoder.decodeBitmap(source, HeaderDecodedListener(this@BitmapDecoder, isSampled))
      DrawableResult(bitmap.asImage(), isSampled.element)
    }
  }
}
