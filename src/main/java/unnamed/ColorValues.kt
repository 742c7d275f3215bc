package unnamed

import androidx.compose.ui.graphics.Color

/** Packed Compose colour values (Color.value) and their text, for the copies that keep colours as ULong. */
object ColorValues {
    val defaultColor: ULong = Color.Unspecified.value

    fun describe(color: ULong): String = Color(color).toString()
}
