/*
 * Holds a float fraction and a track title as one LiveInfo value.
 */
package unnamed

data class Splitting(val fraction: Float, val trackTitle: String) : LiveInfo
