/*
 * Iterates nothing: hasNext always returns false, so a caller that checks it never reaches next.
 */
package unnamed

class EmptyGroupIterator(
    private val table: IntTable,
    private val group: Int,
    anchor: WorkUtils,
    private val blueprint: Scope2
) : Iterator<Any?> {
    var index = 0
    private val position = table.size
    override fun hasNext(): Boolean = false
    /**
     * Calling next anyway goes to runtimeError instead of returning an item.
     */
    override fun next(): Any? = runtimeError("Unexpected group information structure")
}
