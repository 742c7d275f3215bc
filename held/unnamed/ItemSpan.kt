package unnamed

/**
 * One group of an [IntTable], valid for the table's [version]; iterating walks the
 * groups that follow it within its size.
 */
class ItemSpan(val table: IntTable, val group: Int, val version: Int) : TableGroup, Iterable<Int> {
    override fun equals(other: Any?): Boolean =
        (other is ItemSpan) && other.group == group && other.version == version && other.table == table

    /**
     * version is left out of the hash. Equal spans still hash alike, since equality requires
     * matching group and table.
     */
    override fun hashCode(): Int = 31 * table.hashCode() + group

    override fun iterator(): Iterator<Int> {
        val table = this.table
        // A span taken before the table changed is rejected rather than iterated.
        if (table.version != version) ConcurrentModificationThrower.throwConcurrentModification()
        val first = group
        table.checkGroup(first)
        // Each group takes five ints, and slot 3 holds its size. For example, group 2 of size 4
        // iterates from 3 with end bound 6.
        return IntIterator2(table, first + 1, table.groups[first * 5 + 3] + first)
    }
}
