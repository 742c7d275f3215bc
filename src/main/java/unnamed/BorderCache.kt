/*
 * Holds the objects used to draw a border: an optional bitmap, canvas and draw scope, plus a path
 * that is created only on first request. Equality, hashing and toString cover all four values, the
 * private path included.
 */
package unnamed

import androidx.compose.ui.graphics.Canvas as AndroidCanvasPainter
import androidx.compose.ui.graphics.ImageBitmap as LayoutSpec
import androidx.compose.ui.graphics.Path as PathHolder
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope as StateHolder

class BorderCache {

    /**
     * Stays null until getBorderPath is first called.
     */
    private var borderPath: PathHolder? = null
    var imageBitmap: LayoutSpec? = null
    var canvas: AndroidCanvasPainter? = null
    var canvasDrawScope: StateHolder? = null

    /**
     * The first call creates and stores a path, and every later call returns that same instance.
     */
    fun getBorderPath(): PathHolder =
        borderPath
            ?: PathFactory.create().also { borderPath = it }

    /**
     * With field hashes a, b, c and d for bitmap, canvas, draw scope and path, the result is
     * 31*(31*(31a+b)+c)+d, and a null field counts as 0, so an all-null cache hashes to 0.
     */
    override fun hashCode(): Int {

        var result = 31 * (
                imageBitmap?.hashCode() ?: 0
                )

        result = 31 * (
                result + (
                        canvas?.hashCode() ?: 0
                        )
                )

        result = 31 * (
                result + (
                        canvasDrawScope?.hashCode() ?: 0
                        )
                )

        return result + (
                borderPath?.hashCode() ?: 0
                )
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) {
            return true
        }

        // Because borderPath takes part in equality, a cache that has built its path no longer
        // equals an otherwise identical cache that has not.
        if (
            other !is BorderCache ||
            imageBitmap != other.imageBitmap ||
            canvas != other.canvas
        ) {
            return false
        }

        return canvasDrawScope ==
                other.canvasDrawScope &&
                borderPath ==
                other.borderPath
    }

    override fun toString(): String =
        "BorderCache(imageBitmap=$imageBitmap, canvas=$canvas, " +
                "canvasDrawScope=$canvasDrawScope, borderPath=$borderPath)"
}
