/*
 * A Route with the fixed title "Invite QR" that carries an invite link and its expiry. Two items
 * are equal only when both fields match.
 */
package unnamed

internal class ShowQrItem(
  @JvmField val link: String,
  @JvmField val expiresAt: Long,
) : Route {

  override val title: String
    get() = "Invite QR"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ShowQrItem) return false

    return link == other.link && expiresAt == other.expiresAt
  }

  /**
   * This hash uses the same two fields as equals, so equal items hash alike.
   */
  override fun hashCode(): Int {
    var result = link.hashCode()
    result = 31 * result + expiresAt.hashCode()
    return result
  }

  override fun toString(): String {
    val builder = StringBuilder()
    builder.append("ShowQr(link=")
    builder.append(link)
    builder.append(", expiresAt=")
    builder.append(expiresAt)
    builder.append(")")

    return builder.toString()
  }
}
