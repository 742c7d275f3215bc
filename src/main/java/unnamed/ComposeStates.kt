package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.TileMode

/** Small Compose helpers the held files call by one name (imported as StateFactory there). */
object ComposeStates {
    /** A snapshot state holding [value]. */
    fun <T> newState(value: T): MutableState<T> = mutableStateOf(value)

    /** The name a TileMode's int value prints as. */
    fun edgeTreatmentName(mode: Int): String = when (mode) {
        0 -> TileMode.Clamp.toString()
        1 -> TileMode.Repeated.toString()
        2 -> TileMode.Mirror.toString()
        3 -> TileMode.Decal.toString()
        else -> "Unknown"
    }
}
