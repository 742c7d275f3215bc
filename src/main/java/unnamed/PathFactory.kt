package unnamed

import androidx.compose.ui.graphics.Path

/** Shared helpers (members as their callers use them): a new empty graphics path. */
object PathFactory {
    /** A new, empty Compose graphics path (Android-backed). */
    @JvmStatic
    fun create(): Path = Path()
}
