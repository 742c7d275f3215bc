/*
 * Pairs a work spec id with an integer generation; equality compares both.
 */
package unnamed

data class WorkGenerationalId(val workSpecId: String, val generation: Int)
