/*
 * Title and text to share, printed as Share(title=..., text=...).
 */
package unnamed

data class ShareContent(val title: String, val text: String) {
    override fun toString(): String = "Share(title=$title, text=$text)"
}
