package unnamed

import androidx.compose.ui.text.SpanStyle as QuadEntry

/** Holds up to four entries; the one-argument constructor leaves the last three empty. */
data class Quad(
    val first: QuadEntry?,
    val second: QuadEntry?,
    val third: QuadEntry?,
    val fourth: QuadEntry?
) {
    /**
     * Equal to Quad(first, null, null, null) under data-class equality.
     */
    constructor(first: QuadEntry?) : this(first, null, null, null)
}
