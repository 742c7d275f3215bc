package com.garmetix.plugin.api

/**
 * One declarative row in a plugin's settings sheet.
 */
sealed interface Setting {
    /**
     * Identifies the row; tapping an Action row passes this key to SettingsSchema.onAction.
     */
    val key: String
    val label: String

    /**
     * An optional one-line hint rendered under the row. Null = no note.
     */
    val note: String?

    /** Free-text input with an optional placeholder [hint]. */
    data class Text(
        override val key: String,
        override val label: String,
        val hint: String = "",
        override val note: String? = null,
    ) : Setting

    /**
     * On/off row that starts at [default] when no value has been stored yet.
     */
    data class Toggle(
        override val key: String,
        override val label: String,
        val default: Boolean,
        override val note: String? = null,
    ) : Setting

    /** Single selection among [options]. */
    data class Choice(
        override val key: String,
        override val label: String,
        val options: List<Option>,
        val default: String,
        override val note: String? = null,
    ) : Setting

    /** A tappable action row; it stores no value. */
    data class Action(
        override val key: String,
        override val label: String,
        override val note: String? = null,
    ) : Setting

    /** Multiple selection among [options]. */
    data class MultiChoice(
        override val key: String,
        override val label: String,
        val options: List<Option>,
        val default: Set<String>,
        override val note: String? = null,
    ) : Setting

    /**
     * Choice.default is one String and MultiChoice.default a set of Strings, given as option ids
     * rather than labels.
     */
    data class Option(val id: String, val label: String)
}
