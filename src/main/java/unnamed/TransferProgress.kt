/*
 * Holds a transfer's title, completion fraction and direction, with a compact toString.
 */
package unnamed

data class TransferProgress(
    val title: String,
    val fraction: Float,
    val incoming: Boolean,
) {
    override fun toString(): String = "Transfer(title=$title, fraction=$fraction, incoming=$incoming)"
}
