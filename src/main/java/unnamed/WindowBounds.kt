package unnamed

import android.graphics.Rect

/** A window's bounds in pixels, kept apart from a mutable [Rect] (WindowMetrics holds one). */
class WindowBounds(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    constructor(rect: Rect) : this(rect.left, rect.top, rect.right, rect.bottom)

    override fun equals(other: Any?): Boolean =
        other is WindowBounds && left == other.left && top == other.top && right == other.right && bottom == other.bottom

    override fun hashCode(): Int = ((left * 31 + top) * 31 + right) * 31 + bottom

    override fun toString(): String = "WindowBounds { [$left,$top,$right,$bottom] }"
}
