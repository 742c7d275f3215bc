/*
 * Holds one text entry stamped with its time in milliseconds.
 */
package unnamed

data class Line(val timeMs: Long, val text: String)
