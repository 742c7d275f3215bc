package unnamed

import androidx.compose.ui.unit.Density

/** Places a child of [placeable] pixels along the height of a packed size (height in the low 32 bits). */
interface AlignmentStrategy {
    fun alignOffset(density: Density, size: Long, placeable: Int): Int
}
