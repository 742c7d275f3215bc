/*
 * Pairs an image with a map of extras, compared by value on both.
 */
package unnamed

import coil3.Image as ErrorInfo

class ImageValue(
    val image: ErrorInfo,
    extras: Map<String, Any?>,
) {
    /**
     * toMap builds a new map, so later changes to the caller's map do not reach this instance.
     */
    val extras: Map<String, Any?> = extras.toMap()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ImageValue && image == other.image && extras == other.extras
    }

    override fun hashCode(): Int = image.hashCode() * 31 + extras.hashCode()

    override fun toString(): String = "Value(image=$image, extras=$extras)"
}
