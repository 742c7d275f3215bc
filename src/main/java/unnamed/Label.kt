/*
 * Holds a text whose snackbar duration is always Short. Equality compares only the text, while the
 * hash also mixes in the duration.
 */
package unnamed

import androidx.compose.material3.SnackbarDuration as LabelSize
import unnamed.HashCombiner.hashBoolean as mixHash

class Label(text: String) {
    val size: LabelSize

    var text: String
        private set

    init {
        this.text = text
        this.size = LabelSize.Short
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || Label::class.java != other.javaClass) return false
        other as Label?
        return (if (text != other.text) false else 0 == 0)
    }

    override fun hashCode(): Int {
        val text = text.hashCode()
        val size = size.hashCode()
        // Because size is always Short, two labels with equal text still get equal hashes.
        return mixHash(text * 31 * 31, 31, false) + size
    }
}
