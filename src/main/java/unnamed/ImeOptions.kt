/*
 * Keyboard options for a text input as an immutable value, compared and hashed over all six
 * fields; toString renders the int codes through their format helpers and always prints
 * platformImeOptions as null.
 */
package unnamed

import androidx.compose.ui.text.intl.LocaleList as LocaleSet

class ImeOptions(
    val singleLine: Boolean,
    val capitalization: Int,
    val autoCorrect: Boolean,
    val keyboardType: Int,
    val imeAction: Int,
    val hintLocales: LocaleSet
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImeOptions) return false
        return singleLine == other.singleLine && capitalization == other.capitalization &&
            autoCorrect == other.autoCorrect && keyboardType == other.keyboardType &&
            imeAction == other.imeAction && hintLocales == other.hintLocales
    }

    override fun hashCode(): Int {
        // Any field added to equals must join this 31-based chain too.
        var result = singleLine.hashCode()
        result = 31 * result + capitalization.hashCode()
        result = 31 * result + autoCorrect.hashCode()
        result = 31 * result + keyboardType.hashCode()
        result = 31 * result + imeAction.hashCode()
        // platform options are always null and add nothing
        result = 31 * result
        // Hashes the wrapped localeList while equals compares the LocaleSet, so the two must stay
        // consistent for equal options to hash alike.
        result = 31 * result + hintLocales.localeList.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImeOptions(singleLine=$singleLine, capitalization=${CapitalizationFormat.format(capitalization)}, " +
            "autoCorrect=$autoCorrect, keyboardType=${KeyboardTypeFormat.format(keyboardType)}, " +
            "imeAction=${ImeActionFormat.format(imeAction)}, platformImeOptions=null, hintLocales=$hintLocales)"
    }

    companion object {
        /**
         * Shared default instance; all fields are val, so it can be reused without copying.
         */
        @JvmField
        val Default: ImeOptions = ImeOptions(
    singleLine = false,
    capitalization = 0,
    autoCorrect = true,
    keyboardType = 1,
    imeAction = 1,
    hintLocales = LocaleSet.Empty
)
    }
}
