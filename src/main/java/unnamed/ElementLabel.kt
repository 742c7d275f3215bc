package unnamed

/**
 * The text of one element when a collection prints itself (kind 5, the only one the copies use):
 * "(this)" for the collection itself, otherwise the element's own text.
 */
class ElementLabel(private val kind: Byte, private val owner: Any?) : (Any?) -> Any? {
    override fun invoke(element: Any?): Any? = if (element === owner) "(this)" else element.toString()
}
