/*
 * Pairs a root with a path string relative to it, and equality compares both.
 */
package unnamed

data class Target(
  val root: Root,
  val relativePath: String,
)
