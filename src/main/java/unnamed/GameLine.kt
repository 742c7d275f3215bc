/*
 * Holds a labelled text line with an optional footer and size flag.
 */
package unnamed

data class GameLine(val label: String, val body: String, val footer: String? = null, val big: Boolean = false)
