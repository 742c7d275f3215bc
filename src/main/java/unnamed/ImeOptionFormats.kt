package unnamed

import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

// ImeOptions keeps its three codes as plain ints; these name a code the way Compose's value
// classes print it (a value class hashes to its int code). A code Compose doesn't define prints
// as "Invalid".

object CapitalizationFormat {
    private val all = listOf(
        KeyboardCapitalization.Unspecified, KeyboardCapitalization.None, KeyboardCapitalization.Characters,
        KeyboardCapitalization.Words, KeyboardCapitalization.Sentences,
    )

    fun format(code: Int): String = all.firstOrNull { it.hashCode() == code }?.toString() ?: "Invalid"
}

object KeyboardTypeFormat {
    private val all = listOf(
        KeyboardType.Unspecified, KeyboardType.Text, KeyboardType.Ascii, KeyboardType.Number, KeyboardType.Phone,
        KeyboardType.Uri, KeyboardType.Email, KeyboardType.Password, KeyboardType.NumberPassword, KeyboardType.Decimal,
    )

    fun format(code: Int): String = all.firstOrNull { it.hashCode() == code }?.toString() ?: "Invalid"
}

object ImeActionFormat {
    private val all = listOf(
        ImeAction.Unspecified, ImeAction.None, ImeAction.Default, ImeAction.Go, ImeAction.Search,
        ImeAction.Send, ImeAction.Previous, ImeAction.Next, ImeAction.Done,
    )

    fun format(code: Int): String = all.firstOrNull { it.hashCode() == code }?.toString() ?: "Invalid"
}
