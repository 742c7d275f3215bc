/*
 * Holds window bounds and display density with value equality over both; the secondary constructor
 * wraps a Rect into WindowBounds.
 */
package unnamed

import android.graphics.Rect

class WindowMetrics(val _bounds: WindowBounds, density: Float) : java.lang.Object() {

    val density: Float

    /**
     * Builds a new Rect on every read, so callers can change it without touching the stored
     * bounds.
     */
    val bounds: Rect
        get() = Rect(_bounds.left, _bounds.top, _bounds.right, _bounds.bottom)

    init {
        this.density = density
    }

    constructor(rect: Rect, density: Float) : this(WindowBounds(rect), density)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance never equals a WindowMetrics.
        if (other == null || javaClass != other.javaClass) return false
        val other = other as WindowMetrics?
        if (_bounds != other!!._bounds) return false
        return density == other.density
    }

    override fun hashCode(): Int {
        var result = _bounds.hashCode()
        result = 31 * result + java.lang.Float.floatToIntBits(density)
        return result
    }

    override fun toString(): String {
        return "WindowMetrics(" +
                "_bounds=" + _bounds +
                ", density=" + density + ")"
    }
}
