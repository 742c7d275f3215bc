package unnamed

object SourceLoader {

	suspend fun loadSource(imageLoader: AugmentedImageLoader, request: ImageRequest): SourceResult {
		val result = imageLoader.execute(request)
		// An error result gets a rendered image only when it carries one, and null otherwise.
		return when (result) {
			is SuccessResult -> SuccessSourceResult(SplitUtils.render(result.image, request.context, 1), result)
			is ErrorResult2 -> ErrorSourceResult(result.image?.let { SplitUtils.render(it, request.context, 1) }, result)
		}
	}
}
