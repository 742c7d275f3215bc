package unnamed

import coil3.Image as ErrorInfo

/** A decoded image and whether it was sampled. */
internal data class DecodeResult(
    val image: ErrorInfo,
    val isSampled: Boolean,
)
