/*
 * Walks a ReadOnlyList by delegating to one iterator over its items, taken at construction.
 */
package unnamed

internal class ReadOnlyIterator(list: ReadOnlyList) : Iterator<ListItem> {

    private val delegate = list.items.iterator()

    override fun hasNext(): Boolean = delegate.hasNext()

    override fun next(): ListItem = delegate.next()
}
