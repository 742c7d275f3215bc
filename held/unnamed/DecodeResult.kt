package unnamed

/** A decoded image and whether it was sampled. */
internal data class DecodeResult(
    val image: ErrorInfo,
    val isSampled: Boolean,
)
