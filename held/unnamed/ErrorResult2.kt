/*
 * Image result for a failed request, carrying the optional image and the throwable raised.
 */
package unnamed

public data class ErrorResult2(
  override val image: ErrorInfo?,
  override val request: ImageRequest,
  public val throwable: Throwable,
) : ImageResult2 {
  override fun toString(): String = "ErrorResult(image=$image, request=$request, throwable=$throwable)"
}
