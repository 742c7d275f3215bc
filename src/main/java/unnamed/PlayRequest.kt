/*
 * Immutable value pairing a Song with a now flag, with data-class equality.
 */
package unnamed

data class PlayRequest(val song: Song, val now: Boolean)
