/*
 * Compares by b and c plus b.a on the two a values, and hashes through b.b(a) rather than a's own
 * hashCode.
 */
package unnamed

class yl(
  val a: Any,
  val b: ll,
  val c: hy4
) {
  override fun equals(other: Any?) = when {
    this === other -> true
    other is yl -> b == other.b &&
        b.a(a, other.a) &&
        c == other.c
    else -> false
  }

  override fun hashCode(): Int {
    var result = b.hashCode()
    result = 31 * result + b.b(a)
    result = 31 * result + c.hashCode()
    return result
  }
}
