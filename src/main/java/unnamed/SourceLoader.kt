/*
 * Runs a Coil image request and wraps its outcome in the Compose painter state, turning any image
 * into a painter with low filter quality.
 */
package unnamed

import androidx.compose.ui.graphics.FilterQuality
import coil3.ImageLoader as AugmentedImageLoader
import coil3.compose.AsyncImagePainter.State as SourceResult
import coil3.compose.AsyncImagePainter.State.Error as ErrorSourceResult
import coil3.compose.AsyncImagePainter.State.Success as SuccessSourceResult
import coil3.compose.asPainter
import coil3.request.ErrorResult as ErrorResult2
import coil3.request.ImageRequest
import coil3.request.SuccessResult

object SourceLoader {

	suspend fun loadSource(imageLoader: AugmentedImageLoader, request: ImageRequest): SourceResult {
		val result = imageLoader.execute(request)
		// Success always carries a painter; an error carries one only when the error result
		// includes an image, otherwise null.
		return when (result) {
			is SuccessResult -> SuccessSourceResult(result.image.asPainter(request.context, FilterQuality.Low), result)
			is ErrorResult2 -> ErrorSourceResult(result.image?.let { it.asPainter(request.context, FilterQuality.Low) }, result)
		}
	}
}
